/*
 * Base type for classes that render themselves as a JSON string, which may throw JSONException.
 */
package com.cybenex.cole

import org.json.JSONException

abstract class JSONAble {
    @Throws(JSONException::class)
    abstract fun json(): String
}
