/*
 * Sets the entry's topic, creating a default TopicEntry when none exists yet.
 */
package com.cybenex.cole

import androidx.compose.runtime.MutableState

class TopicSetter(private val addScreen: MutableState<TopicEntry?>): (String) -> Unit {
    override fun invoke(topic: String) {
        addScreen.value = (addScreen.value ?: TopicEntry()).copy(topic = topic)
    }
}
