/*
 * Click handler that sets isSending, then runs sendEntry in a new coroutine, which clears the flag
 * once the API replies.
 */
package com.cybenex.cole

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SendEntryClick(
    private val isSending: MutableState<Boolean>,
    private val api: API,
    private val subScreen: SubScreen,
    private val context: Context,
    private val addScreen: MutableState<TopicEntry>,
    private val lastTimeAdded: MutableState<Long>,
    private val isAddScreenVisible: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        isSending.value = true
        // With no dispatcher in the context, launch runs on Dispatchers.Default, outside any
        // lifecycle.
        CoroutineScope(EmptyCoroutineContext).launch {
            sendEntry(api, subScreen, context, addScreen, isSending, lastTimeAdded, isAddScreenVisible)
        }
    }
}
