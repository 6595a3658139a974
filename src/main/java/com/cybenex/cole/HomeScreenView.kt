/*
 * Shows the home screen: a title bar with a menu, a pull-to-refresh list of the leaderboard and
 * topic rows, and a dialog for the login code. Loading is keyed on a timestamp, so every new
 * timestamp starts a fresh homeScreen call. Tapping a topic stores it in openTopic, and
 * TopicScreen then replaces the whole view until its close callback clears it.
 */
package com.cybenex.cole

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreenView(api: API, context: Context) {
    // Stays null until the first load finishes, and stays null for good when the fetch fails and
    // there is no cache; Leaderboard shows a spinner for null.
    val home = remember { mutableStateOf<HomeScreen?>(null) }
    val isRefreshing = remember { mutableStateOf(false) }
    // Changing this key restarts the LaunchedEffect below and cancels a load that is still
    // running.
    val lastRefreshedTs = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val expanded = remember { mutableStateOf(false) }
    val codesPopupOpen = remember { mutableStateOf(false) }
    val openTopic = remember { mutableStateOf<SubScreen?>(null) }
    // Runs on the first composition and again for each refresh request.
    LaunchedEffect(lastRefreshedTs.longValue) {
        home.value = api.homeScreen(context)
        // The flag is cleared even when loading failed, so the refresh indicator always stops.
        isRefreshing.value = false
    }
    val topic = openTopic.value
    // The remembered state and the effect are declared above this return, so home data survives
    // while a topic is open and is not reloaded on close.
    if (topic != null) {
        TopicScreen(api, context, topic) { openTopic.value = null }
        return
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 10.dp, end = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Cole", style = MaterialTheme.typography.headlineMedium.copy(color = Colors.FONT))
            Box {
                // HomeScreenToggleExpanded returns the click handler itself; it is not called
                // here.
                IconButton(onClick = HomeScreenToggleExpanded(expanded)) {
                    Icon(Icons.Rounded.MoreVert, "Menü", tint = Colors.FONT)
                }
                DropdownMenu(expanded.value, onDismissRequest = HomeScreenCollapseMenu(expanded)) {
                    // Both helpers return lambdas that are invoked at once, closing the menu
                    // before the dialog opens.
                    DropdownMenuItem(text = { Text("Anmelde-Code") }, onClick = {
                        HomeScreenCollapseMenu(expanded)()
                        HomeScreenOpenCodesPopup(codesPopupOpen)()
                    })
                }
            }
        }
        PullToRefreshBox(isRefreshing.value, HomeScreenRefreshAction(isRefreshing, lastRefreshedTs)) {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Passing null while loading makes Leaderboard show its spinner.
                Leaderboard(home.value?.topPeople)
                home.value?.topics?.forEach { summed ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(30.dp)).background(Colors.SEC)
                            .clickable { openTopic.value = SubScreen(summed.name) }.padding(20.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(summed.name, modifier = Modifier.weight(1f), color = Colors.FONT)
                        // display groups digits the German way (12345 becomes "12.345"), and
                        // asHour turns 105 minutes into "1:45 h".
                        Text(display(summed.score), color = Colors.FONT)
                        Text(asHour(summed.length), color = Colors.SFONT)
                    }
                }
            }
        }
    }
    // The dialog sits outside the Column and overlays it; dismissing it by tapping outside or
    // pressing back clears the flag.
    if (codesPopupOpen.value) {
        Dialog(onDismissRequest = { codesPopupOpen.value = false }) {
            HomeScreenLoginCard(api)
        }
    }
}
