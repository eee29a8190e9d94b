package com.syvelin.android.trimettrackerfree

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start (see README): Robolectric hosts TrackVehicleActivity against the transit
 * stand-in. -Drun="STOP ROUTE DIRECTION [ACTION...]" with actions tap=N, swipe, stay=S, pause,
 * resume and offline; the screen is printed after it loads and after each action.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class TrackVehicleRunner {

    @Test
    fun run() {
        val args = System.getProperty("run", "1004 90 0").trim().split(Regex("\\s+"))
        val screen = TrackVehicleScreen(args[0].toInt(), args[1].toInt(), args[2].toInt()).open()
        println("== opened stop ${args[0]}, route ${args[1]}, direction ${args[2]}\n" + screen.describe())
        for (action in args.drop(3)) {
            val name = action.substringBefore("=")
            val value = action.substringAfter("=", "0").toInt()
            when (name) {
                "tap" -> screen.activity.vArrivalListView.let { it.performItemClick(null, value, value.toLong()) }
                "swipe" -> screen.activity.onRefresh()
                "stay" -> repeat(value) {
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
            println("== after $action (requests to the stand-in so far: ${screen.server.requests})\n" + screen.describe())
        }
    }
}
