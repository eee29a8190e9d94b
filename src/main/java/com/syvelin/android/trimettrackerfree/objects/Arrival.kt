/*
 * Models one transit arrival read from a parsed JSON object and turns its epoch-millisecond times
 * into display text. fromJson fills the fields. getArrivalState compares the estimated and
 * scheduled times in whole minutes, and isOnTime and lateTime build on that state.
 * remainingMinutes measures against the current clock instead. Waits of an hour or more are worded
 * by getLongWaitTime, and getReadableTime formats a single timestamp.
 */
package com.syvelin.android.trimettrackerfree.objects

import com.beust.klaxon.JsonObject
import java.text.DateFormat
import java.util.Date
import kotlin.math.abs

data class Arrival(
    val vehicleDescription: String,
    val estimatedTime: Long?, //epoch millis
    val scheduledTime: Long,
    val isEstimated: Boolean,
    val detoured: Boolean,
    val route: Int,
    val direction: Int,
    val vehicleID: Long? //nullable
) {
    //is this on time
    val isOnTime: Boolean get() {
        return this.getArrivalState() == ArrivalTimeState.ONTIME
    }

    fun hasDetour(): Boolean {
        return this.detoured;
    }

    //get a status string, such as 5 min late
    val lateTime: String get() {
        val arrivalRemainingMilli: Long
        if (this.estimatedTime != null) {
            // abs keeps only the size of the gap; the words "late" or "early" come from
            // getArrivalState below.
            arrivalRemainingMilli = abs(this.estimatedTime - this.scheduledTime)
        } else {
            arrivalRemainingMilli = this.scheduledTime
        }
        // Integer division truncates toward zero, so a gap under a minute becomes 0.
        val remaining: Long = arrivalRemainingMilli / 1000 / 60
        val getRemainingTimeString: String

        if (remaining == 0.toLong()) {
            getRemainingTimeString = "On time"
        } else if (remaining >= 60) {
            getRemainingTimeString = getLongWaitTime(remaining)
        } else {
            getRemainingTimeString = "${remaining.toString()} min"
        }

        var displayString = ""

        // An estimated arrival whose state is ONTIME matches neither branch, so the result is an
        // empty string.
        if (this.isEstimated) {
            if (this.getArrivalState() == ArrivalTimeState.LATE) {
                displayString = String.format("%s late", getRemainingTimeString)
            } else if (this.getArrivalState() == ArrivalTimeState.EARLY) {
                displayString = String.format("%s early", getRemainingTimeString)
            }
        } else {
            displayString = "Scheduled*"
        }
        return displayString
    }

    //get the remaining time in minutes
    val remainingMinutes: String get() {
        val currentTime: Date = Date()
        val arrivalMilli: Long
        if (this.estimatedTime != null) {
            arrivalMilli = this.estimatedTime
        } else {
            arrivalMilli = this.scheduledTime
        }

        // Truncation makes 90 seconds ahead show "1 min", and an arrival already 150 seconds past
        // gives -2, shown as "-2 min".
        val remaining: Long = (arrivalMilli - currentTime.time) / 1000 / 60
        val getRemainingTimeString: String
        if (remaining >= 60) {
            getRemainingTimeString = getLongWaitTime(remaining)
        } else {
            getRemainingTimeString = "${remaining.toString()} min"
        }
        return getRemainingTimeString
    }

    //determine the arrival state
    fun getArrivalState(): ArrivalTimeState {
        var arrivalRemainingMilli: Long
        if (this.estimatedTime != null) {
            arrivalRemainingMilli = this.estimatedTime - this.scheduledTime
        } else {
            arrivalRemainingMilli = this.scheduledTime
        }

        // Whole minutes truncated toward zero, for example +59 s gives 0 and ONTIME, +61 s gives
        // LATE and −61 s gives EARLY.
        val remaining: Long = arrivalRemainingMilli / 1000 / 60
        if (remaining == 0.toLong()) {
            return ArrivalTimeState.ONTIME
        } else if (remaining < 0) {
            return ArrivalTimeState.EARLY
        } else {
            return ArrivalTimeState.LATE
        }
    }

    companion object {
        //factory for creating arrival from json object
        fun fromJson(json: JsonObject): Arrival {
            // isEstimated records only whether the "estimated" key is present.
            val isEstimated = json.containsKey("estimated")

            val vehicleIDString: String? = json.string("vehicleID")
            // A missing vehicleID yields null, and a non-numeric one makes toLong throw
            // NumberFormatException.
            val vehicleID = vehicleIDString?.toLong()

            // The !! reads throw if shortSign, scheduled, route or dir is absent; detoured counts
            // only when it is exactly true.
            return Arrival(
                json.string("shortSign")!!,
                json.long("estimated"),
                json.long("scheduled")!!,
                isEstimated,
                (json.boolean("detoured")) == true,
                json.int("route")!!,
                json.int("dir")!!,
                vehicleID
            )
        }
    }
}

//get long wait time, i.e. minutes --> days
internal fun getLongWaitTime(remaining: Long): String {
    var getRemainingTimeString = remaining.toString()

    if (remaining >= 60) {
        // Integer division: 150 minutes gives "2 hour(s)", and 1500 minutes gives "1 day(s)".
        getRemainingTimeString = "${remaining / 60} hour(s)"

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

    // Date.day is the local weekday, 0 for Sunday, which indexes DaysOfWeek. The day name is added
    // only when it differs from today's, so a time exactly one week away shows none.
    if (currentTime.day != arrivalTime.day) {
        timeString = timeString + ", " + DaysOfWeek[arrivalTime.day]
    }
    return timeString
}
