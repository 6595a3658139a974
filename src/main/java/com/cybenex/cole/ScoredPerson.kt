/*
 * A leaderboard person; json() writes the same four keys parseHome reads back.
 */
package com.cybenex.cole

import org.json.JSONObject

class ScoredPerson(val full: String, val short: String, val score: Int, val totalTime: Int): JSONAble() {
    override fun json(): String = JSONObject().put("full", full).put("short", short)
        .put("score", score).put("totalTime", totalTime).toString()
}
