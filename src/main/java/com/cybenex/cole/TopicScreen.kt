/*
 * Shows a single topic under pull-to-refresh. Content loads again whenever the refresh timestamp
 * or the last-added time changes. All state goes to SubScreenContent, which renders it. The
 * refresh action is the same one the home screen uses, applied to this screen's own flags.
 */
package com.cybenex.cole

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicScreen(api: API, context: Context, subScreen: SubScreen, close: () -> Unit) {
    // Stays null until the first successful load.
    val content = remember { mutableStateOf<TopicContent?>(null) }
    val isAddScreenVisible = remember { mutableStateOf(false) }
    val addScreen = remember { mutableStateOf<TopicEntry?>(null) }
    val isSending = remember { mutableStateOf(false) }
    val lastTimeAdded = remember { mutableStateOf<Long?>(null) }
    val isRefreshing = remember { mutableStateOf(false) }
    val lastRefreshedTs = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Loads on open, on each refresh and after each added entry.
    LaunchedEffect(lastRefreshedTs.longValue, lastTimeAdded.value) {
        // A failed load leaves the previous content in place, since there is no cache to fall back
        // on here.
        api.topicContent(subScreen)?.let { content.value = it }
        isRefreshing.value = false
    }
    PullToRefreshBox(isRefreshing.value, HomeScreenRefreshAction(isRefreshing, lastRefreshedTs), Modifier.fillMaxSize()) {
        // SubScreenContent returns a function that is then applied to the box's scope.
        SubScreenContent(close, subScreen, content, isAddScreenVisible, addScreen, isSending, api, context, lastTimeAdded)(this)
    }
}
