/*
 * Holds a topic's entries in the order the server listed them.
 */
package com.cybenex.cole

class TopicContent(val entries: List<TopicEntry>)
