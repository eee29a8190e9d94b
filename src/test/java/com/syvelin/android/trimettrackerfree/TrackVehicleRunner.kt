/*
 * Opens the screen for the stop, route and direction given in the run property, then applies each
 * action in order, settling after each. It prints describe() after opening and after every action.
 * describe() renders through the activity's own views and adapter, so it prints what the list
 * would show. toastsSeen carries over between calls, so each toast is reported once.
 */
package com.syvelin.android.trimettrackerfree

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.ActionBar
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app's start (see README): Robolectric hosts TrackVehicleActivity against the transit
 * stand-in. -Drun="STOP ROUTE DIRECTION [ACTION...]" with actions tap=N, swipe, stay=S, pause,
 * resume and offline; the screen is printed after it loads and after each action.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class TrackVehicleRunner {
    private var toastsSeen = 0

    @Test
    fun run() {
        // The property defaults to stop 1004, route 90, direction 0; fewer than three words, or a
        // word that is not a number, fails here.
        val args = System.getProperty("run", "1004 90 0").trim().split(Regex("\\s+"))
        val screen = TrackVehicleScreen(args[0].toInt(), args[1].toInt(), args[2].toInt()).open()
        println("== opened stop ${args[0]}, route ${args[1]}, direction ${args[2]}\n" + describe(screen))
        for (action in args.drop(3)) {
            // Text after "=" is the number, 0 when there is none; stay=3 gives three one-second
            // steps, and tap=2 clicks position 2.
            val value = action.substringAfter("=", "0").toInt()
            when (action.substringBefore("=")) {
                "tap" -> screen.activity.vArrivalListView.performItemClick(null, value, value.toLong())
                "swipe" -> screen.activity.onRefresh()
                "stay" -> repeat(value) {
                    // A real second passes as well, since the transit server answers from the wall
                    // clock while idleFor only moves the looper's clock.
                    Thread.sleep(1000)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    screen.settle()
                }
                "pause" -> screen.controller.pause()
                "resume" -> screen.controller.resume()
                "offline" -> shadowOf(RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
                else -> throw IllegalArgumentException("unknown action $action")
            }
            screen.settle()
            // The count printed is the server's running total since the JVM started.
            println("== after $action (requests to the stand-in so far: ${screen.server.requests})\n" + describe(screen))
        }
    }

    private fun describe(screen: TrackVehicleScreen): String {
        val activity = screen.activity
        val out = StringBuilder()
        val upShown = activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0
        out.appendLine("toolbar: ${activity.supportActionBar!!.title}, up shown: $upShown")
        out.appendLine("stop title: ${activity.findViewById<TextView>(R.id.stop_title).text}")
        out.appendLine("scheduled note: ${if (activity.vScheduledNote.visibility == View.VISIBLE) "shown" else "hidden"}")
        out.appendLine("rows:")
        val list = activity.vArrivalListView
        // Each row is built fresh, with no view to recycle.
        for (position in 0 until list.adapter.count) {
            val row = list.adapter.getView(position, null, list)
            val separator = row.findViewById<TextView>(R.id.separator_text_view)
            val countdown = row.findViewById<TextView>(R.id.arrivalCountdown)
            val late = row.findViewById<TextView>(R.id.lateTime)
            // Rows with a separator view print its title. Other rows print the countdown, the
            // scheduled text, the late text or (hidden), and the countdown colour with alpha
            // masked off, so opaque red prints #FF0000.
            out.appendLine("  $position. " + if (separator != null) "-- ${separator.text} --" else
                "${countdown.text} | ${row.findViewById<TextView>(R.id.scheduled).text} | " +
                    "${if (late.visibility == View.VISIBLE) late.text else "(hidden)"} | " +
                    "#%06X".format(countdown.currentTextColor and 0xFFFFFF))
        }
        out.appendLine("markers:")
        for (m in screen.map.markers) {
            out.appendLine("  ${m.title} / ${m.snippet} / ${activity.resources.getResourceEntryName(m.icon!!.resourceId)}" +
                " at %.5f,%.5f z=%s rotation=%s".format(m.position!!.latitude, m.position!!.longitude, m.zIndex, m.rotation))
        }
        // Only the last camera update is shown, in the map stub's two forms: bounds with padding,
        // or target with zoom.
        val camera = screen.map.cameraUpdates.last()
        out.appendLine(if (camera.bounds != null) "camera: fits ${camera.bounds}, padding ${camera.padding}px"
            else "camera: on ${camera.target}, zoom ${camera.zoom}")
        if (ShadowToast.shownToastCount() > toastsSeen) out.appendLine("toast: ${ShadowToast.getTextOfLatestToast()}")
        toastsSeen = ShadowToast.shownToastCount()
        return out.toString()
    }
}
