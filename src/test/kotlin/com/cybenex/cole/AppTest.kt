/*
 * UI tests that drive MainActivity under Robolectric with Compose test tools against a local
 * ColeServer. The server root goes in through the "cole.api" system property, and login state
 * through seeded preferences. The tests cover the login flow and the login-code dialog,
 * pull-to-refresh picking up another user's entry, a topic's day headers, leaderboard circles and
 * image dialog, and adding an entry with a chosen end time.
 */
package com.cybenex.cole

import android.content.Context
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.waitUntilDoesNotExist
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isSelectable
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.test.waitUntilExactlyOneExists
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The property must be set before the activity is built, because onCreate reads it only once.
     */
    private val server = ColeServer(0).also { it.start(); System.setProperty("cole.api", it.root) }

    @After
    fun stop() = server.stop()

    private fun app(loggedIn: Boolean): MainActivity {
        // commit writes synchronously, so the credentials are in place before onCreate reads them.
        if (loggedIn) RuntimeEnvironment.getApplication().getSharedPreferences(API.PREFS, Context.MODE_PRIVATE)
            .edit().putInt("id", 1).putString("token", server.users[0].getString("token")).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun ComposeUiTest.openLernen() {
        val activity = app(loggedIn = true)
        setContent { activity.content!!() }
        // Loading runs off the main thread, so the test waits up to 5000 ms for the data.
        waitUntilExactlyOneExists(hasText("Lernen"), 5000)
        onNodeWithText("Lernen").performClick()
        waitUntilExactlyOneExists(hasText("Jonas Keller"), 5000)
    }

    /**
     * regex.matches needs the whole text to match, not just a part of it.
     */
    private fun textMatches(regex: Regex) = SemanticsMatcher(regex.pattern) { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { regex.matches(it.text) } == true
    }

    @Test
    fun loginReachesHomeAndTheMenuShowsTheLoginCode() = runComposeUiTest {
        val activity = app(loggedIn = false)
        setContent { activity.content!!() }
        // A wrong code comes first so the error line can be checked before a real login.
        onNode(hasSetTextAction()).performTextReplacement("1;00000000")
        onNodeWithText("Anmelden").performClick()
        waitUntilExactlyOneExists(hasText("Code ungültig"), 5000)
        onNode(hasSetTextAction()).performTextReplacement(server.loginCode(server.users[0]))
        onNodeWithText("Anmelden").performClick()
        waitUntilExactlyOneExists(hasText("Sport"), 5000)
        onNodeWithText("Lernen").assertExists()
        onNodeWithText("JK").assertExists()
        onNodeWithContentDescription("Menü").performClick()
        onNodeWithText("Anmelde-Code").performClick()
        onNode(textMatches(Regex("1;[0-9a-f]{8}"))).assertExists()
    }

    @Test
    fun refreshShowsAnEntryAddedMeanwhile() = runComposeUiTest {
        val activity = app(loggedIn = true)
        setContent { activity.content!!() }
        waitUntilExactlyOneExists(hasText("Sport"), 5000)
        val other = server.users[1]
        // Another user adds an entry straight through the API, so the screen only shows it after a
        // refresh.
        runBlocking { API(other.getInt("id"), other.getString("token"), server.root).sendNewEntry(SubScreen("Kochen"), TopicEntry()) }
        // A downward swipe on the scrollable column triggers pull-to-refresh.
        onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitUntilExactlyOneExists(hasText("Kochen"), 5000)
    }

    @Test
    fun topicShowsItsDaysLeaderboardAndImage() = runComposeUiTest {
        openLernen()
        val year = Calendar.getInstance()[Calendar.YEAR]
        // 150 and 1545 minutes ago fall on different days, so two day headers must exist.
        for (minutesAgo in listOf(150, 1545)) {
            val c = Calendar.getInstance().apply { add(Calendar.MINUTE, -minutesAgo) }
            // The year appears only for days outside the current year.
            val suffix = if (c[Calendar.YEAR] == year) "" else ".${c[Calendar.YEAR]}"
            // Calendar.MONTH counts from 0, hence the +1.
            onNodeWithText("${weekDays[c[Calendar.DAY_OF_WEEK]]} der ${c[Calendar.DAY_OF_MONTH]}.${c[Calendar.MONTH] + 1}$suffix").assertExists()
        }
        // The "AB" person appears in two entry rows.
        assertEquals(2, onAllNodes(hasText("AB")).fetchSemanticsNodes().size)
        // Tapping the entry row sets the image flag, so the "Bild" dialog must appear.
        onNodeWithText("Jonas Keller").performClick()
        onNode(hasContentDescription("Bild")).assertExists()
    }

    @Test
    fun addsAnEntryWithThePickedTime() = runComposeUiTest {
        openLernen()
        onNodeWithContentDescription("Add").performClick()
        // Sending stays disabled until an end time is chosen.
        onNodeWithText("Senden").assertIsNotEnabled()
        val before = System.currentTimeMillis()
        // Option 1 is endedMap[1], 15 minutes ago; before and after bracket the moment the click
        // picks the time.
        onAllNodes(isSelectable())[1].performClick().assertIsSelected()
        val after = System.currentTimeMillis()
        onNodeWithText("Senden").assertIsEnabled().performClick()
        waitUntilDoesNotExist(hasText("Senden"), 5000)
        // The toast is posted to the main looper, so the looper must be run before the toast can
        // be read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Abgesendet!", ShadowToast.getTextOfLatestToast())
        val added = server.entries.last()
        assertEquals("Lernen", added.getString("topic"))
        // With before = 1,000,000 and after = 1,000,050, 15 minutes is 900,000 ms, so timeMillis
        // must lie between 100,000 and 100,050.
        assertTrue(added.getLong("timeMillis") - (before - endedMap[1] * 60_000) in 0..after - before)
        // Adding triggers a reload, after which the topic lists Anna Berger twice.
        waitUntil(timeoutMillis = 5000) { onAllNodes(hasText("Anna Berger")).fetchSemanticsNodes().size == 2 }
        onNodeWithText("6").assertExists()
    }
}
