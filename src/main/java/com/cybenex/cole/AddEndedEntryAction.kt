package com.cybenex.cole

import androidx.compose.runtime.MutableState

class AddEndedEntryAction(private val addScreen: MutableState<TopicEntry?>): (Int) -> Unit {
    override fun invoke(p1: Int) {
        val old = addScreen.value ?: TopicEntry()
        // Backdates the entry by endedMap[p1] minutes, at 60,000 milliseconds per minute.
        val new = old.copy(timeMillis = System.currentTimeMillis()-endedMap[p1]*60*1_000)
        addScreen.value = new
        println("${System.currentTimeMillis()} - ${endedMap[p1]*60*1_000}")
    }
}
