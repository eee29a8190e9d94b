/*
 * Renders rows of GroupedArrivalListViewAdapter and TrackVehicleAdapter under a real ListView. It
 * compares countdown, scheduled text, countdown colour and late text with one table, using an
 * on-time estimate, a five-minute-late one and a scheduled-only arrival.
 */
package com.syvelin.android.trimettrackerfree.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.syvelin.android.trimettrackerfree.R
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.ListSeparator
import com.syvelin.android.trimettrackerfree.objects.getReadableTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = ListView(activity)
    /**
     * Ten and a half minutes ahead, so the milliseconds spent before rendering cannot pull the
     * countdown below "10 min".
     */
    private val scheduledAt = Date().time + 10 * 60_000 + 30_000
    private val onTime = Arrival("Red", scheduledAt, scheduledAt, true, false, 90, 0, 1)
    private val late = Arrival("Red", scheduledAt + 5 * 60_000, scheduledAt, true, false, 90, 0, 2)
    private val scheduled = Arrival("Red", null, scheduledAt, false, false, 90, 0, null)

    /** Countdown, scheduled text, countdown colour and late text (null while hidden). */
    private fun row(view: View): List<Any?> {
        val lateTime = view.findViewById<TextView>(R.id.lateTime)
        val countdown = view.findViewById<TextView>(R.id.arrivalCountdown)
        return listOf(countdown.text.toString(), view.findViewById<TextView>(R.id.scheduled).text.toString(),
            countdown.currentTextColor, if (lateTime.visibility == View.VISIBLE) lateTime.text.toString() else null)
    }

    /**
     * Green is kept for the on-time estimate; the late one and the scheduled one both show red,
     * the latter with Scheduled* as its late text.
     */
    private val expected = listOf(
        listOf("10 min", "Scheduled: ${getReadableTime(scheduledAt)}", Color.parseColor("#4AA02C"), null),
        listOf("15 min", "Scheduled: ${getReadableTime(scheduledAt)}", Color.RED, "5 min late"),
        listOf("10 min", "Scheduled: ${getReadableTime(scheduledAt)}", Color.RED, "Scheduled*"))

    @Test
    fun groupedAdapterShowsSeparatorsAndColoursOnlyOnTimeEstimatesGreen() {
        val adapter = GroupedArrivalListViewAdapter(activity, listOf(ListSeparator("Red"), onTime, late, scheduled))
        // View type 1 is the separator and 0 an arrival row.
        assertEquals(listOf(1, 0, 0, 0), (0..3).map { adapter.getItemViewType(it) })
        assertEquals("Red", adapter.getView(0, null, parent).findViewById<TextView>(R.id.separator_text_view).text.toString())
        assertEquals(expected, (1..3).map { row(adapter.getView(it, null, parent)) })
    }

    @Test
    fun plainAdapterShowsTheSameArrivalRows() {
        val adapter = TrackVehicleAdapter(activity, listOf(onTime, late, scheduled))
        assertEquals(expected, (0..2).map { row(adapter.getView(it, null, parent)!!) })
        // Row 0's on-time view, whose late text is hidden, is passed in for recycling, and row 1
        // must show its late text again.
        assertEquals("a recycled on-time row shows the late text", expected[1], row(adapter.getView(1, adapter.getView(0, null, parent), parent)!!))
    }
}
