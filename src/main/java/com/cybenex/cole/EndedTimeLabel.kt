package com.cybenex.cole

import java.util.Calendar

object EndedTimeLabel: (Int) -> String {
    override fun invoke(index: Int): String {
        val timePassed = endedMap[index].toInt()
        // endedMap[index] is read as minutes before now; zero means the present moment and gets its
        // own label.
        if(timePassed == 0) return "Jetzt"
        val c = Calendar.getInstance()
        // Shifts the calendar back by those minutes, e.g. 90 minutes at 10:00 gives "Heute,
        // 08:30".
        c.timeInMillis = c.timeInMillis - timePassed*60*1_000
        val daysToday: Int = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val daysAlte: Int = c[Calendar.DAY_OF_YEAR]
        var daysAgo = daysToday - daysAlte
        // The past time lies in the previous year
        if(daysAgo < 0) daysAgo += c.getActualMaximum(Calendar.DAY_OF_YEAR)
        val day = when(daysAgo){
            0 -> "Heute"
            1 -> "Gestern"
            2 -> "Vorgestern"
            else -> "Vorvorgestern"
        }
        val time = "${c[Calendar.HOUR_OF_DAY].toString().padStart(2,'0')}:${
            c[Calendar.MINUTE].toString().padStart(2,'0')
        }"
        return "$day, $time"
    }
}
