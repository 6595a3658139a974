/*
 * Carries a topic name into TopicScreen and its topic queries.
 */
package com.cybenex.cole

class SubScreen(val name: String)
