/*
 * Runs API against a local ColeServer under Robolectric, with a new server for each test that is
 * stopped afterwards. The tests cover refusing a wrong login code, accepting and storing a right
 * one, reading home and topics, and adding an entry. They also check that a refused or offline
 * call falls back to the cached home screen.
 */
package com.cybenex.cole

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class APITest {
    private val server = ColeServer(0).also { it.start() }
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Uses a valid code the server makes for its first user; !! fails the test if login returns
     * null.
     */
    private suspend fun login() = API.login(server.loginCode(server.users[0]), context, server.root)!!

    @Test
    fun loginTakesOnlyARightCode() = runBlocking {
        // A code the server rejects must give null, with nothing stored.
        assertNull(API.login("1;00000000", context, server.root))
        val api = login()
        assertEquals(1, api.id)
        val prefs = context.getSharedPreferences(API.PREFS, Context.MODE_PRIVATE)
        assertEquals(api.token, prefs.getString("token", null))
    }

    @Test
    fun readsHomeAndTopicsAndAddsAnEntry() = runBlocking {
        val api = login()
        val home = api.homeScreen(context)!!
        assertEquals(listOf("Lernen:8:105", "Sport:4:30"), home.topics.map { "${it.name}:${it.score}:${it.length}" })
        assertEquals(listOf("JK:7", "AB:5"), home.topPeople.map { "${it.short}:${it.score}" })
        val lernen = SubScreen("Lernen")
        assertEquals(1, api.topicContent(lernen)!!.entries.count { it.image != null })
        // The entry ends one hour ago.
        val time = System.currentTimeMillis() - 3_600_000
        assertEquals(true, api.sendNewEntry(lernen, TopicEntry(timeMillis = time)))
        val added = api.topicContent(lernen)!!.entries.last()
        // The server fills in the person and score, so only the topic and time come from the
        // request.
        assertEquals(listOf("Lernen", time, "Anna Berger", 1), listOf(added.topic, added.timeMillis, added.full, added.score))
    }

    @Test
    fun refusedAndOfflineCallsKeepTheCachedHome() = runBlocking {
        val api = login()
        // A wrong OTP must come back as a non-200 status rather than an exception.
        assertEquals(FetchStatus.STATUS_CODE_NOT_OK, api.fetch("action=home&id=1&otp=000000").status)
        // This successful call writes the cache that the offline check below reads.
        val cached = api.homeScreen(context)!!.json()
        // A free port is taken and closed at once, so connecting to it is refused, which gives
        // OFFLINE.
        val closedPort = ServerSocket(0).use { it.localPort }
        val offline = API(api.id, api.token, "http://127.0.0.1:$closedPort/_api.php?")
        assertEquals(FetchStatus.OFFLINE, offline.fetch("action=home").status)
        // Equality is checked on the JSON form because the parsed objects are compared field by
        // field only through json().
        assertEquals(cached, offline.homeScreen(context)!!.json())
    }
}
