/*
 * Fixed colours for the screens; the 0xFF alpha byte makes each fully opaque.
 */
package com.cybenex.cole

import androidx.compose.ui.graphics.Color

object Colors {
    val BACK = Color(0xFF121418)
    val SEC = Color(0xFF22262D)
    val FONT = Color(0xFFF1F3F5)
    val SFONT = Color(0xFFB3BAC4)
    val TFONT = Color(0xFF4A515C)
    val SACCENT = Color(0xFF2F6B45)
    val TINT = Color(0xFF9AD7AE)
}
