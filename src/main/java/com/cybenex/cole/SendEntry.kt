/*
 * Sends the add-screen entry via the API; only a true response records the send time, shows a
 * toast and hides the add screen.
 */
package com.cybenex.cole

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

suspend fun sendEntry(
    api: API,
    screen: SubScreen,
    context: Context,
    addScreen: MutableState<TopicEntry>,
    isSending: MutableState<Boolean>,
    lastTimeAdded: MutableState<Long>,
    isAddScreenVisible: MutableState<Boolean>
) {
    val response = api.sendNewEntry(screen, addScreen.value)
    // Cleared on failure too, so the form stays open and can be sent again.
    isSending.value = false
    if (response) {
        lastTimeAdded.value = System.currentTimeMillis()
        context.toastOnMain("Abgesendet!", Toast.LENGTH_LONG)
        isAddScreenVisible.value = false
    }
}
