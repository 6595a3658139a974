/*
 * Derives short time-based codes from a token by hashing it with SHA-256 together with the current
 * 30-second window number and keeping a hex prefix. getOTP uses the current window, getLoginOTP
 * uses the next window, and OTPValidityDuration gives the seconds left in the current window plus
 * 60.
 */
package com.cybenex.cole

import java.security.MessageDigest

class ENV {
    companion object {
        // URL of the API
        const val API_ROOT = "https://api.example/cole/s/_api.php?"

        fun getOTP(token: String): String {
            // The window number is millis / 30000, so 95000 ms gives window 3; take(6) keeps the
            // first 6 hex characters.
            return sha256(token + (System.currentTimeMillis() / 30000)).take(6)
        }

        internal fun sha256(input: String): String {
            val bytes = MessageDigest.getInstance("SHA-256")
                .digest(input.toByteArray(Charsets.UTF_8))
            // Each byte becomes two lowercase hex digits, giving 64 characters.
            return bytes.joinToString("") { String.format("%02x", it) }
        }

        /**
         * Get the duration in seconds
         */
        val OTPValidityDuration: Float get() {
            // At 12000 ms into a window: (30000 - 12000 + 60000) / 1000 = 78.0 seconds.
            return (30000L - System.currentTimeMillis() % 30000L + 60000L) / 1000f
        }

        fun getLoginOTP(token: String, userID: Int): String {
            // The result looks like "42;" followed by 8 hex characters, with "login" and the user
            // ID mixed into the hash.
            return userID.toString() + ";" + sha256("login" + userID + token + (System.currentTimeMillis() / 30000 + 1)).take(8)
        }
    }
}
