/*
 * Checks ENV's time-based codes, the German ended-time labels and FetchResult.isJson, rebuilding
 * the expected codes with its own SHA-256 hex helper.
 */
package com.cybenex.cole

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.MessageDigest
import java.util.Calendar

class RulesTest {
    /**
     * Lowercase hex of the SHA-256 digest, two digits per byte, so that its prefixes can be
     * compared with ENV's codes.
     */
    private fun sha256(input: String) = MessageDigest.getInstance("SHA-256")
        .digest(input.toByteArray()).joinToString("") { String.format("%02x", it) }

    @Test
    fun codesFollowTheThirtySecondWindow() {
        // The 30-second window is read before and after the calls, so a code made across a window
        // boundary still matches one expected value.
        val before = System.currentTimeMillis() / 30000
        val otp = ENV.getOTP("token")
        val login = ENV.getLoginOTP("token", 7)
        val after = System.currentTimeMillis() / 30000
        assertTrue(otp.matches(Regex("[0-9a-f]{6}")))
        assertTrue(otp in (before..after).map { sha256("token$it").take(6) })
        assertFalse(otp == sha256("token${after + 1}").take(6))
        assertTrue(login.matches(Regex("7;[0-9a-f]{8}")))
        assertTrue(ENV.OTPValidityDuration in 60f..90f)
    }

    @Test
    fun endedLabelsNameTheDay() {
        assertEquals("Jetzt", EndedTimeLabel(0))
        // Takes the endedMap slot holding 1440, one day in minutes, and expects its label to read
        // yesterday with the clock time a day back.
        val dayBack = endedMap.indexOf(1440)
        val c = Calendar.getInstance().apply { add(Calendar.MINUTE, -1440) }
        val time = String.format("%02d:%02d", c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE])
        assertEquals("Gestern, $time", EndedTimeLabel(dayBack))
    }

    @Test
    fun isJsonOnlyForObjectsAndArrays() {
        assertTrue(FetchResult("{\"a\":1}", FetchStatus.OK).isJson)
        assertTrue(FetchResult("[1,2]", FetchStatus.OK).isJson)
        assertFalse(FetchResult("Fehler", FetchStatus.OK).isJson)
        assertFalse(FetchResult(null, FetchStatus.FAILED).isJson)
    }
}
