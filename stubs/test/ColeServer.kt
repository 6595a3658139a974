// Stand-in for Cole's PHP API server, which cannot be had here: a small JDK HTTP server on
// 127.0.0.1 that serves login, home, topic and add as the app calls them, with users and first
// entries from cole-stub.json beside this file, kept in memory.
package com.cybenex.cole

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ColeServer(port: Int, data: File = File("stubs/test/cole-stub.json")) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val users: List<JSONObject>
    val entries = mutableListOf<JSONObject>()
    val root get() = "http://127.0.0.1:${server.address.port}/_api.php?"

    init {
        val json = data.readText().json
        users = json.getJSONArray("users").objects()
        val now = System.currentTimeMillis()
        json.getJSONArray("entries").objects().forEach {
            entries.add(it.put("timeMillis", now - it.getLong("minutesAgo") * 60_000))
        }
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    /** A code that logs [user] in now, as the app's login card shows it on another device. */
    fun loginCode(user: JSONObject) = ENV.getLoginOTP(user.getString("token"), user.getInt("id"))

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val window = System.currentTimeMillis() / 30000
        val answer = if (query["action"] == "login") {
            // The login card hashes the next window; a code of the previous, current or next one is taken.
            val id = query["code"]?.substringBefore(";")?.toIntOrNull()
            users.find { user ->
                user.getInt("id") == id && (window..window + 2).any {
                    "$id;" + ENV.sha256("login" + id + user.getString("token") + it).take(8) == query["code"]
                }
            }?.let { JSONObject().put("id", it.getInt("id")).put("token", it.getString("token")) }
        } else {
            val user = users.find { user ->
                user.getInt("id").toString() == query["id"] &&
                    (window - 1..window).any { ENV.sha256(user.getString("token") + it).take(6) == query["otp"] }
            }
            if (user == null) null else when (query["action"]) {
                "home" -> home()
                "topic" -> JSONObject().put("entries", entries.filter { it.getString("topic") == query["topic"] }
                    .map { entryJson(it) }.asJSONArray())
                "add" -> query["time"]?.toLongOrNull()?.let { time ->
                    entries.add(JSONObject().put("user", user.getInt("id")).put("topic", query["topic"])
                        .put("timeMillis", time).put("score", 1).put("length", 0))
                    JSONObject()
                }
                else -> null
            }
        }
        val body = (answer ?: JSONObject().put("error", "refused")).toString().toByteArray()
        exchange.sendResponseHeaders(if (answer == null) 403 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun entryJson(entry: JSONObject): JSONObject {
        val user = users.first { it.getInt("id") == entry.getInt("user") }
        return JSONObject().put("topic", entry.getString("topic")).put("timeMillis", entry.getLong("timeMillis"))
            .put("full", user.getString("full")).put("short", user.getString("short"))
            .put("score", entry.getInt("score")).put("length", entry.getInt("length"))
            .put("image", entry.opt("image"))
    }

    private fun home(): JSONObject {
        val all = entries.map { entryJson(it) }
        val topics = all.groupBy { it.getString("topic") }.map { (name, list) ->
            SummedTopic(name, list.sumOf { it.getInt("score") }, list.sumOf { it.getInt("length") })
        }
        val top = all.groupBy { it.getString("short") }.values.map { list ->
            ScoredPerson(list[0].getString("full"), list[0].getString("short"),
                list.sumOf { it.getInt("score") }, list.sumOf { it.getInt("length") })
        }.sortedByDescending { it.score }
        return HomeScreen(topics, top).json().json
    }
}
