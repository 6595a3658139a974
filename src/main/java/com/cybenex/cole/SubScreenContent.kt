/*
 * Draws one topic's screen inside a pull-to-refresh box: a back row, a leaderboard totalled per
 * person, the topic's entries grouped by day, and a floating button that opens a bottom sheet for
 * adding an entry. All state lives in the MutableState holders passed to the constructor, so
 * writes here recompose both this screen and any other code holding the same holders. The add flow
 * runs in order: the button opens the sheet and clears addScreenState, picking an option fills it,
 * and sending calls api.addEntry while isSendingState locks the send row.
 */
package com.cybenex.cole

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.util.Calendar

/**
 * Holds no state of its own, so every value that must survive recomposition lives in the passed
 * holders or in remember calls inside invoke.
 */
internal class SubScreenContent(
    private val closeSubScreen: () -> Unit,
    private val subScreen: SubScreen,
    private val contentState: MutableState<TopicContent?>,
    private val isAddScreenVisibleState: MutableState<Boolean>,
    private val addScreenState: MutableState<TopicEntry?>,
    private val isSendingState: MutableState<Boolean>,
    private val api: API,
    private val context: Context,
    private val lastTimeAddedState: MutableState<Long?>
) {
    /**
     * Takes the caller's BoxScope so the list and the floating button can each align themselves
     * inside the same box, top-centre and bottom-end.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(pullToRefreshBox: BoxScope) {
        // Remembered so the scroll position survives recompositions caused by content or sheet
        // state changes.
        val contentScrollState = rememberScrollState()
        Column(
            modifier = with(pullToRefreshBox) {
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(
                        state = contentScrollState,
                    )
                    .align(
                        Alignment.TopCenter,
                    )
            },
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The fixed 500 dp width keeps rows readable on wide screens, and the outer column
            // centres this block horizontally.
            Column(
                modifier = Modifier
                    .width(500.dp)
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(10.dp))
                // Clipping comes before clickable so the press ripple follows the circle shape.
                // The whole row, title included, closes the sub-screen.
                Row(
                    Modifier
                        .clip(shape = CircleShape)
                        .clickable { closeSubScreen() }
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowLeft,
                        contentDescription = "back",
                        modifier = Modifier.size(40.dp),
                        tint = Colors.FONT,
                    )
                    Text(
                        subScreen.name,
                        style = MaterialTheme.typography.headlineSmall.copy(
                            color = Colors.FONT
                        )
                    )
                }
                // Group the entries by person and sum up their scores and lengths
                val personList: List<ScoredPerson>? = contentState.value
                    ?.entries
                    ?.groupBy { it.short }
                    ?.values
                    ?.map {
                        // Groups share the same short value, so name fields come from the group's
                        // first entry, and score and length are sums over the group. For example,
                        // two entries with short "A" and scores 3 and 5 give one person with score
                        // 8. A null contentState yields a null list.
                        ScoredPerson(
                            it[0].full,
                            it[0].short,
                            it.sumOf { entry -> entry.score },
                            it.sumOf { entry -> entry.length }
                        )
                    }
                    ?.sortedByDescending { it.score }
                Spacer(Modifier.height(10.dp))
                // Gets null until content loads, and an empty list when the content has no
                // entries.
                Leaderboard(personList)
                // This single Calendar is mutated by grouping, by the day headers and by
                // TopicScreenEntry. Each use sets timeInMillis before reading fields, because
                // leftover state from an earlier use would be wrong.
                val calendar: Calendar = Calendar.getInstance()
                val currentYear: Int = calendar.get(Calendar.YEAR)
                // Group the entries by the day they were started on
                val entriesByDay: Map<String, List<TopicEntry>>? = contentState.value
                    ?.entries
                    ?.sortedByDescending { it.startInMs() }
                    ?.groupBy {
                        // The key only separates days and is never shown, so Calendar's zero-based
                        // month is fine here. Because groupBy keeps first-seen order and the input
                        // is sorted newest first, the day groups come out newest first.
                        calendar.timeInMillis = it.startInMs()
                        "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)}-${calendar.get(Calendar.DAY_OF_MONTH)}"
                    }
                Column {
                    // Each group has at least one entry, so dayEntries[0] always exists and gives
                    // that day's time for the header.
                    entriesByDay?.forEach { (_, dayEntries) ->
                        calendar.timeInMillis = dayEntries[0].startInMs()
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly as
                        // the index into weekDays.
                        val weekDay = weekDays[calendar.get(Calendar.DAY_OF_WEEK)]
                        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
                        // Calendar months are zero-based, so 1 is added for display.
                        val month: Int = calendar.get(Calendar.MONTH) + 1
                        val year: Int = calendar.get(Calendar.YEAR)
                        // The year is shown only for other years. For example, day 5 of zero-based
                        // month 2 gives "5.3" this year, and "5.3.Y" for an earlier year Y.
                        val yearSuffix: String = if (year == currentYear) "" else ".$year"
                        val dayString = "$weekDay der $day.$month$yearSuffix"
                        Spacer(Modifier.height(20.dp))
                        Text(
                            dayString,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = Colors.SFONT
                            )
                        )
                        Spacer(Modifier.height(6.dp))
                        // Each day's entries share one rounded card, with dividers between rows
                        // rather than separate cards.
                        Column(
                            modifier = Modifier
                                .clip(shape = RoundedCornerShape(30.dp))
                                .background(color = Colors.SEC),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // This keeps newest-first order within the day. The remembered flag is
                            // tied to the row's position in this loop, giving each row its own
                            // image-visibility state.
                            dayEntries.sortedByDescending { it.startInMs() }.forEachIndexed { i: Int, entry: TopicEntry ->
                                val isImageVisible: MutableState<Boolean> = remember { mutableStateOf(false) }
                                // Dividers go only between rows, never above the first.
                                if (i != 0) {
                                    HorizontalDivider(
                                        Modifier
                                            .padding(horizontal = 15.dp),
                                        color = Colors.TFONT,
                                    )
                                }
                                // A tap only sets the flag to true. TopicScreenEntry receives the
                                // same state object and handles what follows.
                                Surface(
                                    onClick = {
                                        isImageVisible.value = true
                                    },
                                    shape = RoundedCornerShape(30.dp),
                                    color = Color.Transparent,
                                ) {
                                    TopicScreenEntry(
                                        calendar = calendar,
                                        entry = entry,
                                        leaderboard = personList,
                                        imageVisible = isImageVisible
                                    )
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
            }
        }
        // addScreenState is cleared on every open, so the sheet starts with no entry and Send
        // stays disabled until an option is picked.
        FloatingActionButton(
            onClick = {
                isAddScreenVisibleState.value = true
                addScreenState.value = null
            },
            modifier = with(pullToRefreshBox) {
                Modifier
                    .padding(30.dp)
                    .align(Alignment.BottomEnd)
            },
        ) {
            Icon(Icons.Rounded.Add, "Add")
        }
        // The sheet is composed only while the flag is true. Dismissing it resets the flag, which
        // also drops the sheet's remembered state.
        if (isAddScreenVisibleState.value) {
            ModalBottomSheet(
                onDismissRequest = {
                    isAddScreenVisibleState.value = false
                },
                sheetState = rememberModalBottomSheetState(
                    skipPartiallyExpanded = true,
                ),
                containerColor = Colors.BACK,
            ) {
                // Read during composition, so the send click uses the entry from the latest
                // recomposition. Picking an option changes addScreenState and triggers that
                // recomposition.
                val entryToAdd: TopicEntry? = addScreenState.value
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(
                            state = rememberScrollState(),
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        Modifier
                            .width(500.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(all = 20.dp),
                        Arrangement.SpaceBetween,
                        Alignment.CenterVertically,
                    ) {
                        Text(
                            "Eintrag hinzufügen",
                            style = MaterialTheme.typography.headlineMedium.copy(
                                color = Colors.FONT
                            )
                        )
                    }
                    // One option per endedMap index; picking one sets the entry and marks it.
                    val picked = remember { mutableStateOf<Int?>(null) }
                    // Each index of endedMap becomes one selectable row. The picked row is
                    // highlighted by comparing it with picked.
                    endedMap.indices.forEach { i ->
                        Text(
                            EndedTimeLabel(i),
                            modifier = Modifier
                                .width(500.dp)
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 15.dp)
                                .clip(CircleShape)
                                .background(if (picked.value == i) Colors.TFONT else Color.Transparent)
                                .selectable(selected = picked.value == i) {
                                    // The topic is set to this screen's name first, and then the
                                    // ended-time option at index i is applied. picked is updated
                                    // afterwards only to drive the highlight.
                                    TopicSetter(addScreenState)(subScreen.name)
                                    AddEndedEntryAction(addScreenState)(i)
                                    picked.value = i
                                }
                                .padding(15.dp),
                            style = MaterialTheme.typography.bodyLarge.copy(color = Colors.FONT),
                        )
                    }
                    // Read once so that the enabled check and the spinner-or-label choice below
                    // agree within one composition.
                    val isSending: Boolean = isSendingState.value
                    Row(
                        Modifier
                            .width(500.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(all = 15.dp)
                            .clip(CircleShape)
                            .background(Colors.SACCENT)
                            .clickable(enabled = !isSending && entryToAdd != null) {
                                // The enabled flag already blocks a null entry. This check is what
                                // gives the lambda a non-null entryToAdd to pass to addEntry.
                                if (entryToAdd == null) return@clickable
                                // Set before the request so the row disables itself and shows the
                                // spinner, blocking a second send while the request runs.
                                isSendingState.value = true
                                // Both callbacks clear the sending flag. Only the first also
                                // stamps lastTimeAddedState and closes the sheet, so after the
                                // second the sheet stays open with the same entry for another try.
                                api.addEntry(entryToAdd, context, {
                                    isSendingState.value = false
                                    lastTimeAddedState.value = System.currentTimeMillis()
                                    isAddScreenVisibleState.value = false
                                }, {
                                    isSendingState.value = false
                                })
                            },
                        horizontalArrangement = Arrangement.spacedBy(
                            5.dp,
                            Alignment.CenterHorizontally,
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The spinner replaces the icon and label while a send is in progress,
                        // keeping the row's height and position.
                        if (isSending) {
                            CircularProgressIndicator(
                                Modifier
                                    .size(20.dp),
                                color = Colors.TINT,
                            )
                        } else {
                            Icon(
                                Icons.Rounded.Add, "Add", Modifier
                                    .size(20.dp),
                            )
                            Text(
                                "Senden",
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = Colors.FONT
                                )
                            )
                        }
                    }
                }
            }
        }
    }

}
