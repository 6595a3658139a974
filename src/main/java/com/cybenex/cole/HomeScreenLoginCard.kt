/*
 * Shows a one-time login code for another device, with a countdown bar and a seconds label, and
 * swaps in a new code when the countdown reaches zero. The code and the remaining time are held in
 * remembered state, and one effect updates both, which makes the bar and the label recompose.
 */
package com.cybenex.cole

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun HomeScreenLoginCard(api: API) {
    Column(
        modifier = Modifier
            .background(Colors.SEC, RoundedCornerShape(20.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Fetched only on first composition, so later recompositions keep this code until the
        // effect replaces it.
        val code = remember { mutableStateOf(ENV.getLoginOTP(api.token, api.id)) }
        Text(
            "Gib diesen Code auf deinem anderen Gerät ein:",
            color = Colors.SFONT,
            textAlign = TextAlign.Center
        )
        Text(code.value, style = MaterialTheme.typography.titleLarge.copy(color = Colors.FONT))
        Text("Gültig für:", color = Colors.SFONT)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val timeLeft = remember { mutableFloatStateOf(ENV.OTPValidityDuration) }
            // Counts down once per second and fetches a fresh code when the current one expires
            LaunchedEffect("loginCodes") {
                // Remaining time is recomputed from the wall clock on each tick rather than
                // decremented, so delays longer than a second do not build up error.
                var validityStartTime = System.currentTimeMillis()
                var validityDuration = ENV.OTPValidityDuration
                while (true) {
                    delay(1000)
                    // Example: with a duration of 90 and 30.2 s elapsed this gives 59.8, which the
                    // label shows as "59s" because toInt truncates.
                    timeLeft.floatValue =
                        (validityDuration - ((System.currentTimeMillis() - validityStartTime) / 1000f))
                    if (timeLeft.floatValue <= 0) {
                        code.value = ENV.getLoginOTP(api.token, api.id)
                        // Reset at once so the bar and label show a full period before the next
                        // tick; the duration is read again, so a changed value applies to the new
                        // code.
                        timeLeft.floatValue = ENV.OTPValidityDuration
                        validityStartTime = System.currentTimeMillis()
                        validityDuration = ENV.OTPValidityDuration
                    }
                }
            }
            // Progress is the remaining seconds divided by a fixed 90, so 45 s left fills half the
            // bar.
            LinearProgressIndicator(
                progress = { timeLeft.floatValue / 90f },
                modifier = Modifier.weight(1f)
            )
            Text(
                "${timeLeft.floatValue.toInt()}s",
                color = Colors.SFONT
            )
        }
    }
}
