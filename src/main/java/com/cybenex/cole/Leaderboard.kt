/*
 * Draws a leaderboard card: a spinner while the list is null, a message when it is empty, and
 * otherwise a podium of up to three towers above a text row for places four and five. Entries past
 * the fifth are not shown. The first entry's score is the maximum that every tower height and
 * color is scaled against. Tower is a RowScope extension so it can take an equal weight of the
 * podium row, and it uses the same getColor call as the text row, so a score gets the same tint in
 * both.
 */
package com.cybenex.cole

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun Leaderboard(list: List<ScoredPerson>?){
    Column(modifier = Modifier.fillMaxWidth().background(Colors.SEC, RoundedCornerShape(70.dp)).padding(horizontal = 30.dp, vertical = 20.dp).height(300.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.SpaceAround){
        // Null means the data has not arrived yet, while an empty list means it arrived with no
        // entries.
        if(list == null){
            CircularProgressIndicator()
        }else if(list.isEmpty()){
            Text("Keine Einträge", style = MaterialTheme.typography.titleLarge.copy(color = Colors.FONT))
        }else{
            // Place one's score is the scale. With scores 120, 90 and 60, the towers get heights
            // of 150, 112.5 and 75 dp.
            val score = list[0].score
            Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The order second, first, third puts the winner in the middle. Missing places are
                // skipped, and the remaining towers split the row width equally through their
                // weights.
                if(list.size>1) Tower(list[1], score)
                Tower(list[0], score)
                if(list.size>2) Tower(list[2], score)
            }
            Spacer(Modifier.height(10.dp))
            // Places four and five share one row and are pushed to its two ends by SpaceBetween.
            if(list.size > 3)
                Row(modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("4. "+list[3].full + " • " + display(list[3].score), style = MaterialTheme.typography.titleSmall.copy(color = getColor(list[3].score, score)))
                    if(list.size > 4)
                        Text("5. "+list[4].full + " • " + display(list[4].score), style = MaterialTheme.typography.titleSmall.copy(color = getColor(list[4].score, score)))
                }
        }
    }
}
/**
 * Works from score/max, lowering red and raising green as a score nears the maximum. A zero
 * maximum returns white instead of dividing by zero.
 */
fun getColor(score: Int, max: Int) = if(max == 0) Color.White else Color(red = 1f-score.toFloat()/max*.9f+.3f, green = score.toFloat()/max*.9f+.3f, blue = (1f-score.toFloat()/max)*.2f+.3f, alpha = 1f)

@Composable
fun RowScope.Tower(person: ScoredPerson, max: Int){
    val color = getColor(person.score, max)
    // Spacing aligned to Bottom pushes the avatar, labels and bar to the column's foot, so bars of
    // different heights start from one baseline.
    Column(modifier = Modifier.fillMaxHeight().weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.Bottom), horizontalAlignment = Alignment.CenterHorizontally){
        Box(modifier = Modifier.size(50.dp).border(4.dp, color, CircleShape), contentAlignment = Alignment.TopStart){
            Text(person.short, modifier = Modifier.align(Alignment.Center), style = MaterialTheme.typography.titleMedium.copy(color = Colors.FONT))
        }
        Spacer(Modifier.height(5.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
            Text(display(person.score), modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, fontSize = MaterialTheme.typography.titleMedium.fontSize, style = MaterialTheme.typography.titleMedium.copy(color = Colors.FONT))
            Text("("+asHour(person.totalTime)+")", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, fontSize = MaterialTheme.typography.labelSmall.fontSize, style = MaterialTheme.typography.labelSmall.copy(color = Colors.SFONT))
        }
        // These are remembered so the interaction state and ripple survive recomposition. The
        // click handler is empty, so tapping a bar only plays the ripple.
        val interact = remember { MutableInteractionSource() }
        val ripple = remember { ripple() }
        // The height is the score's share of max times 150 dp, so place one always gets the full
        // 150 dp. The clip comes before clickable, which keeps the ripple inside the rounded
        // corners.
        Box(modifier = Modifier.fillMaxWidth(.8f).clip(RoundedCornerShape(25.dp)).clickable(interactionSource = interact, indication = ripple, onClick = {}).height((person.score.toFloat()/max*150).dp).background(color, RoundedCornerShape(25.dp)))
    }
}
