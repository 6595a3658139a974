/*
 * A topic's total score and minutes; json() writes the keys parseHome reads.
 */
package com.cybenex.cole

import org.json.JSONObject

class SummedTopic(val name: String, val score: Int, val length: Int): JSONAble() {
    override fun json(): String =
        JSONObject().put("name", name).put("score", score).put("length", length).toString()
}
