/*
 * Pairs the fetched text, which may be null, with a FetchStatus, and can check whether that text
 * parses as a JSON object or a JSON array.
 */
package com.cybenex.cole

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FetchResult(
    val content: String?,
    val status: FetchStatus,
){
    /**
     * The content is parsed again on every access, trying an object first and then an array; null
     * or unparseable content gives false.
     */
    val isJson: Boolean
        get() {
            if (content == null) return false
            return try {
                JSONObject(content)
                true
            } catch (_: JSONException) {
                // JSONObject failed, so try a JSONArray
                try {
                    JSONArray(content)
                    true
                } catch (_: JSONException) {
                    false
                }
            }
        }
}
