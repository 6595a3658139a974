/*
 * Wraps every request the app makes to a single server root. Each call appends a query string to
 * that root, sends a GET on the IO dispatcher, and turns the outcome into a FetchResult with a
 * status. login must come first: it trades a code for an id and token and stores them in the
 * "cole" preferences. Authenticated calls then append that id and a fresh OTP made from the token.
 * homeScreen keeps the last good home screen in the same preferences, while topicContent and
 * sendNewEntry simply report failure as null or false.
 */
package com.cybenex.cole

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException

/**
 * root is joined to the query with no separator, so it must already end where parameters begin, as
 * the tests' ".../_api.php?" does.
 */
class API(val id: Int, val token: String, private val root: String = ENV.API_ROOT) {
    companion object {
        /**
         * This one preferences file holds id, token and the cached home screen, and MainActivity
         * reads it at start.
         */
        const val PREFS = "cole"

        /** Signs in with a code from another device; on success the credentials are stored. */
        suspend fun login(code: String, context: Context, root: String = ENV.API_ROOT): API? {
            // Login calls fetch rather than authenticated, so id 0 and the empty token are never
            // sent; URL-encoding keeps characters such as ';' or '&' in the code intact.
            val result = API(0, "", root).fetch("action=login&code=" + URLEncoder.encode(code, "UTF-8"))
            if (result.status != FetchStatus.OK || !result.isJson) return null
            // fetch only attaches content together with OK, so the status check above guarantees
            // content is present here.
            val answer = result.content!!.json
            val api = API(answer.getInt("id"), answer.getString("token"), root)
            // apply updates the in-memory preferences at once and writes to disk later, so a read
            // straight after login already sees the token.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("id", api.id).putString("token", api.token).apply()
            return api
        }

        /**
         * Parses both fresh responses and the cached copy, so the json() of SummedTopic and
         * ScoredPerson must write exactly the keys read here; a missing key throws JSONException.
         */
        fun parseHome(text: String): HomeScreen = text.json.let { home ->
            HomeScreen(
                home.getJSONArray("topics").objects()
                    .map { SummedTopic(it.getString("name"), it.getInt("score"), it.getInt("length")) },
                home.getJSONArray("top").objects()
                    .map { ScoredPerson(it.getString("full"), it.getString("short"), it.getInt("score"), it.getInt("totalTime")) }
            )
        }
    }

    /**
     * Any HTTP code other than 200 gives STATUS_CODE_NOT_OK with no body. Exceptions split into
     * OFFLINE and FAILED, and a refused connection (ConnectException, a SocketException) counts as
     * OFFLINE.
     */
    suspend fun fetch(query: String): FetchResult = withContext(Dispatchers.IO) {
        try {
            val connection = URL(root + query).openConnection() as HttpURLConnection
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                FetchResult(null, FetchStatus.STATUS_CODE_NOT_OK)
            } else {
                FetchResult(connection.inputStream.bufferedReader().use { it.readText() }, FetchStatus.OK)
            }
        } catch (e: Exception) {
            val offline = e is SocketException || e is UnknownHostException || e is SocketTimeoutException
            FetchResult(null, if (offline) FetchStatus.OFFLINE else FetchStatus.FAILED)
        }
    }

    /**
     * getOTP is called anew for every request, and the query always starts with "action=", so the
     * appended parameters follow a real one.
     */
    private suspend fun authenticated(query: String) =
        fetch("$query&id=$id&otp=${ENV.getOTP(token)}")

    /** Reads the home screen and caches it; when that fails, the last cached one is returned. */
    suspend fun homeScreen(context: Context): HomeScreen? {
        // On any failure (offline, refused, non-JSON) the cached copy is parsed instead; if
        // nothing was ever cached the result is null.
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val result = authenticated("action=home")
        if (result.status == FetchStatus.OK && result.isJson) {
            val home = parseHome(result.content!!)
            prefs.edit().putString("home", home.json()).apply()
            return home
        }
        return prefs.getString("home", null)?.let { parseHome(it) }
    }

    suspend fun topicContent(subScreen: SubScreen): TopicContent? {
        // The topic name is URL-encoded so spaces or '&' in it cannot split the query.
        val result = authenticated("action=topic&topic=" + URLEncoder.encode(subScreen.name, "UTF-8"))
        if (result.status != FetchStatus.OK || !result.isJson) return null
        // "image" is optional, and has() is checked first because getString would throw on an
        // absent key.
        return TopicContent(result.content!!.json.getJSONArray("entries").objects().map {
            TopicEntry(
                it.getString("topic"), it.getLong("timeMillis"), it.getString("full"), it.getString("short"),
                it.getInt("score"), it.getInt("length"), if (it.has("image")) it.getString("image") else null
            )
        })
    }

    /**
     * Only the SubScreen name and timeMillis are sent; every other TopicEntry field is ignored
     * here.
     */
    suspend fun sendNewEntry(subScreen: SubScreen, entry: TopicEntry): Boolean =
        authenticated("action=add&topic=" + URLEncoder.encode(subScreen.name, "UTF-8") + "&time=" + entry.timeMillis)
            .status == FetchStatus.OK

    /**
     * The new scope is not tied to any screen, and both callbacks run on an IO thread; only the
     * toast is posted to the main looper.
     */
    fun addEntry(entry: TopicEntry, context: Context, onSuccess: () -> Unit, onFailure: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // The topic comes from entry.topic, so callers must fill it in.
            if (sendNewEntry(SubScreen(entry.topic), entry)) {
                context.toastOnMain("Abgesendet!", Toast.LENGTH_LONG)
                onSuccess()
            } else {
                onFailure()
            }
        }
    }
}
