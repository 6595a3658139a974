package com.cybenex.cole

import androidx.compose.runtime.MutableState

class AddEndedEntryAction(private val addScreen: MutableState<TopicEntry?>): (Int) -> Unit {
    override fun invoke(index: Int) {
        val old = addScreen.value ?: TopicEntry()
        // Backdates the entry by endedMap[index] minutes, at 60,000 milliseconds per minute.
        addScreen.value = old.copy(timeMillis = System.currentTimeMillis()-endedMap[index]*60*1_000)
        println("${System.currentTimeMillis()} - ${endedMap[index]*60*1_000}")
    }
}
