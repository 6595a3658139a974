/*
 * Callback that flips the shared expanded flag each time it is invoked.
 */
package com.cybenex.cole

import androidx.compose.runtime.MutableState

internal class HomeScreenToggleExpanded(private val expanded: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
