package com.cybenex.cole

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

val String.json: JSONObject get() = JSONObject(this)

fun List<JSONObject>.asJSONArray() = JSONArray(this)

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

fun display(score: Int): String = String.format(Locale.GERMANY, "%,d", score)

fun asHour(minutes: Int): String = "${minutes / 60}:${(minutes % 60).toString().padStart(2, '0')} h"

// Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday).
val weekDays = listOf("", "Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag")

// Minutes before now that an entry can be said to have ended, offered in the add sheet.
val endedMap: List<Long> = listOf(0, 15, 30, 60, 120, 240, 480, 1440, 2880)

fun Context.toastOnMain(text: String, duration: Int) {
    Handler(Looper.getMainLooper()).post { Toast.makeText(this, text, duration).show() }
}
