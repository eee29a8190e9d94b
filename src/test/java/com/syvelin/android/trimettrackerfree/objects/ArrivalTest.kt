/*
 * Checks Arrival's state and late text, its countdown in minutes, hours or days, getReadableTime
 * and nearestTimeUnit, with all times built relative to one clock reading.
 */
package com.syvelin.android.trimettrackerfree.objects

import com.syvelin.android.trimettrackerfree.utils.nearestTimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ArrivalTest {
    private val minute = 60_000L
    private val now = Date().time

    /** Scheduled [scheduledIn] ms from now, estimated [late] ms after that, or not estimated. */
    private fun arrival(scheduledIn: Long, late: Long?) =
        Arrival("Red Line", late?.let { now + scheduledIn + it }, now + scheduledIn, late != null, false, 90, 0, 7)

    @Test
    fun stateAndLateTextComeFromTheEstimateAgainstTheSchedule() {
        val late = arrival(10 * minute, 5 * minute)
        val early = arrival(10 * minute, -3 * minute)
        // A 59-second delay still counts as on time, with empty late text.
        val onTime = arrival(10 * minute, 59_000)
        assertEquals(listOf(ArrivalTimeState.LATE, ArrivalTimeState.EARLY, ArrivalTimeState.ONTIME),
            listOf(late, early, onTime).map { it.getArrivalState() })
        assertEquals(listOf("5 min late", "3 min early", ""), listOf(late, early, onTime).map { it.lateTime })
        assertEquals(listOf(false, false, true), listOf(late, early, onTime).map { it.isOnTime })
        assertEquals("Scheduled*", arrival(10 * minute, null).lateTime)
    }

    @Test
    fun remainingTimeCountsToTheEstimateInMinutesHoursOrDays() {
        // Counts to the estimate, 12.5 minutes away, and shows whole minutes.
        assertEquals("12 min", arrival(10 * minute + 30_000, 2 * minute).remainingMinutes)
        // With no estimate it counts to the schedule: 150 minutes give 2 hours, and 50 hours below
        // give 2 days.
        assertEquals("2 hour(s)", arrival(150 * minute, null).remainingMinutes)
        assertEquals("2 day(s)", arrival(50 * 60 * minute, null).remainingMinutes)
    }

    @Test
    fun readableTimeNamesTheWeekdayOnlyForAnotherDay() {
        val tomorrow = now + 24 * 60 * minute
        val time = DateFormat.getTimeInstance(DateFormat.SHORT)
        assertEquals(time.format(Date(now)), getReadableTime(now))
        // A time on another day adds a comma and the US-English short weekday.
        assertEquals(time.format(Date(tomorrow)) + ", " + SimpleDateFormat("EEE", Locale.US).format(Date(tomorrow)),
            getReadableTime(tomorrow))
    }

    @Test
    fun nearestTimeUnitTakesTheLargestWholeUnit() {
        // 999 ms rounds down to 0 seconds, and units keep their plural even for 1.
        assertEquals(listOf("0 seconds", "59 seconds", "59 minutes", "1 hours", "1 days"),
            listOf(999L, minute - 1, 60 * minute - 1, 60 * minute, 24 * 60 * minute).map { nearestTimeUnit(it) })
    }
}
