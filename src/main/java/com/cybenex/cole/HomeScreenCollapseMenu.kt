/*
 * Callback for closing a menu: invoking it sets the shared expanded state to false.
 */
package com.cybenex.cole

import androidx.compose.runtime.MutableState

internal class HomeScreenCollapseMenu(private val expanded: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
