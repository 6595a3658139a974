/*
 * Draws one entry row with the start time, a circle holding the short name in leaderboard colour,
 * the full name, the score and the length. When the shared flag is set and the entry has a
 * picture, it also shows the picture in a dialog. The caller's Calendar is overwritten on every
 * call, so one instance can serve many rows.
 */
package com.cybenex.cole

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.util.Base64
import java.util.Calendar

@Composable
fun TopicScreenEntry(
    calendar: Calendar,
    entry: TopicEntry,
    leaderboard: List<ScoredPerson>?,
    imageVisible: MutableState<Boolean>
) {
    // Start is end time minus length: an entry ending at 10:30 with length 45 starts at 09:45.
    calendar.timeInMillis = entry.startInMs()
    // Pads to two digits, so 9:05 reads "09:05" and not "9:5".
    val time = "${calendar[Calendar.HOUR_OF_DAY].toString().padStart(2, '0')}:${
        calendar[Calendar.MINUTE].toString().padStart(2, '0')
    }"
    // The circle takes the person's colour on the topic's leaderboard, whose first entry is the top.
    val color = getColor(
        leaderboard?.find { it.short == entry.short }?.score ?: 0,
        leaderboard?.firstOrNull()?.score ?: 0
    )
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(time, color = Colors.SFONT)
        Box(modifier = Modifier.size(40.dp).border(3.dp, color, CircleShape), contentAlignment = Alignment.Center) {
            Text(entry.short, style = MaterialTheme.typography.labelLarge.copy(color = Colors.FONT))
        }
        Text(entry.full, modifier = Modifier.weight(1f), color = Colors.FONT)
        Text(display(entry.score), color = Colors.FONT)
        Text(asHour(entry.length), color = Colors.SFONT)
    }
    val image = entry.image
    // Both the shared flag and a present image are needed for the dialog to open.
    if (imageVisible.value && image != null) {
        Dialog(onDismissRequest = { imageVisible.value = false }) {
            // The base64 text is decoded and turned into a bitmap on each recomposition of the
            // dialog; invalid base64 makes the decoder throw.
            Image(
                org.jetbrains.skia.Image.makeFromEncoded(Base64.getDecoder().decode(image)).toComposeImageBitmap(),
                contentDescription = "Bild",
                modifier = Modifier.size(300.dp),
            )
        }
    }
}
