/*
 * Callback that opens the codes popup by setting the shared flag to true.
 */
package com.cybenex.cole

import androidx.compose.runtime.MutableState

internal class HomeScreenOpenCodesPopup(private val codesPopupOpen: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        codesPopupOpen.value = true
    }
}
