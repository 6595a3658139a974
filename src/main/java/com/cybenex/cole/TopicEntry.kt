package com.cybenex.cole

/**
 * One timed entry of a topic; timeMillis is when it ended, length its minutes, image an optional
 * base64 picture. The person fields and score are filled by the server.
 */
data class TopicEntry(
    val topic: String = "",
    val timeMillis: Long = System.currentTimeMillis(),
    val full: String = "",
    val short: String = "",
    val score: Int = 0,
    val length: Int = 0,
    val image: String? = null,
) {
    fun startInMs(): Long = timeMillis - length * 60_000L
}
