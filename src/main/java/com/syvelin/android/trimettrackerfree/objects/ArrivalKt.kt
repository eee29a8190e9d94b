@file:JvmName("ArrivalKt")

package com.syvelin.android.trimettrackerfree.objects

import java.text.DateFormat
import java.util.Date

//get long wait time, i.e. minutes --> days
internal fun getLongWaitTime(remaining: Long): String {
    var getRemainingTimeString = remaining.toString()

    if (remaining >= 60) {
        getRemainingTimeString = "${remaining / 60} hour(s)"

        // only the coarsest unit is kept, e.g. 1500 min gives "1 day(s)" and 150 min gives "2
        // hour(s)"
        if (remaining >= 60 * 24) {
            getRemainingTimeString = "${remaining / 60 / 24} day(s)"
        }
    }
    return getRemainingTimeString
}

private val DaysOfWeek = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

//epoch millis to a user readable format
fun getReadableTime(unixTime: Long): String {
    val arrivalTime = Date(unixTime)
    val currentTime = Date()

    var timeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(arrivalTime)

    // compares weekday only, so an arrival exactly a week away shows no day suffix
    if (currentTime.day != arrivalTime.day) {
        // Date.day is 0 for Sunday, matching the array order
        timeString = timeString + ", " + DaysOfWeek[arrivalTime.day]
    }
    return timeString
}
