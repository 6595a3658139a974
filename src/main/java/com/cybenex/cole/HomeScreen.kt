/*
 * Serializes the home-screen topics and top people into one JSON object through the JSONAble
 * contract.
 */
package com.cybenex.cole

import org.json.JSONException
import org.json.JSONObject

class HomeScreen(
    val topics: List<SummedTopic>,
    val topPeople: List<ScoredPerson>
): JSONAble() {
    @Throws(JSONException::class)
    override fun json(): String {
        // Each element's json() result supplies its json value, and the mapped lists become arrays
        // under the keys "topics" and "top".
        return JSONObject().put("topics", topics.map { it.json().json }.asJSONArray())
            .put("top", topPeople.map { it.json().json }.asJSONArray())
            .toString()
    }
}
