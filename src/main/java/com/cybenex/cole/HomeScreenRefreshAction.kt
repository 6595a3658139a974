/*
 * Callback for a refresh: invoking it marks refreshing as started and records the current
 * wall-clock time in milliseconds as the last refresh.
 */
package com.cybenex.cole

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class HomeScreenRefreshAction (
    private val isRefreshing: MutableState<Boolean>,
    private val lastRefreshedTs: MutableLongState
): () -> Unit {
    override fun invoke() {
        isRefreshing.value = true
        lastRefreshedTs.longValue = System.currentTimeMillis()
    }
}
