package com.syvelin.android.trimettrackerfree

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.beust.klaxon.JsonObject
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.syvelin.android.trimettrackerfree.helpers.TrimetApi
import com.syvelin.android.trimettrackerfree.objects.TrimetStop
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import transit.TransitServer
import java.io.File

/** The transit stand-in, started once for the JVM; the app's setting points at it before its first request. */
object StandIn {
    val server = TransitServer(File("stubs/transit/transit-data.json")).apply {
        start()
        System.setProperty("apiBaseUrl", baseUrl)
    }
}

/**
 * Opens TrackVehicleActivity as the app is opened, with the Intent of a stop of the stand-in's
 * data, lets it load, and reads back what the screen shows.
 */
class TrackVehicleScreen(stopID: Int, routeID: Int, directionID: Int,
                         val stop: TrimetStop = stopOf(stopID, routeID, directionID)) {
    val server = StandIn.server
    val controller = Robolectric.buildActivity(TrackVehicleActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TrackVehicleActivity::class.java)
            .putExtra("stopID", stopID)
            .putExtra("TrimetStop", stop)
            .putExtra("routeID", routeID)
            .putExtra("directionID", directionID))
    val activity: TrackVehicleActivity get() = controller.get()
    val map: GoogleMap
        get() = (activity.supportFragmentManager.findFragmentById(R.id.trackVehiclesMap) as SupportMapFragment).map
    private var toastsSeen = 0

    /** Runs the main thread until the refresh that is under way has drawn its results. */
    fun settle() = apply {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        for (i in 1..200) {
            looper.idle()
            quiet = if (activity.vSwipeLayout.isRefreshing) 0 else quiet + 1
            if (quiet == 4) break
            Thread.sleep(50)
        }
    }

    fun open() = apply { controller.setup() }.settle()

    /** Separator texts as they are, arrival rows as "countdown | scheduled | late | colour". */
    fun rows(): List<String> {
        val list = activity.vArrivalListView
        return (0 until list.adapter.count).map { position ->
            val row = list.adapter.getView(position, null, list)
            val separator = row.findViewById<TextView>(R.id.separator_text_view)
            if (separator != null) "-- ${separator.text} --" else {
                val countdown = row.findViewById<TextView>(R.id.arrivalCountdown)
                val late = row.findViewById<TextView>(R.id.lateTime)
                val lateText = if (late.visibility == TextView.VISIBLE) late.text else "(hidden)"
                "${countdown.text} | ${row.findViewById<TextView>(R.id.scheduled).text} | $lateText | " +
                    "#%06X".format(countdown.currentTextColor and 0xFFFFFF)
            }
        }
    }

    fun describe(): String {
        val out = StringBuilder()
        out.appendLine("toolbar: ${activity.supportActionBar?.title}, up shown: " +
            "${activity.supportActionBar!!.displayOptions and android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP != 0}")
        out.appendLine("stop title: ${activity.findViewById<TextView>(R.id.stop_title).text}")
        out.appendLine("scheduled note: ${if (activity.vScheduledNote.visibility == TextView.VISIBLE) "shown" else "hidden"}")
        out.appendLine("rows:")
        rows().forEachIndexed { i, row -> out.appendLine("  $i. $row") }
        out.appendLine("markers:")
        for (m in map.markers) {
            val icon = m.icon?.let { activity.resources.getResourceEntryName(it.resourceId) }
            out.appendLine("  ${m.title} / ${m.snippet} / $icon at %.5f,%.5f z=%s rotation=%s"
                .format(m.position!!.latitude, m.position!!.longitude, m.zIndex, m.rotation))
        }
        val camera = map.cameraUpdates.last()
        out.appendLine(if (camera.bounds != null) "camera: fits ${camera.bounds}, padding ${camera.padding}px"
            else "camera: on ${camera.target}, zoom ${camera.zoom}")
        if (ShadowToast.shownToastCount() > toastsSeen) out.appendLine("toast: ${ShadowToast.getTextOfLatestToast()}")
        toastsSeen = ShadowToast.shownToastCount()
        return out.toString()
    }

    companion object {
        /** The stop as the stand-in's routeConfig gives it. */
        fun stopOf(stopID: Int, routeID: Int, directionID: Int): TrimetStop {
            StandIn.server
            val route = TrimetApi.getRoute(routeID, listOf(directionID)).json!!.obj("resultSet")!!
                .array<JsonObject>("route")!![0].array<JsonObject>("dir")!![0]
            return TrimetApi.routesFromJson(route).first { it.stopID == stopID }
                .let { TrimetStop(it.description, it.stopID, it.direction, it.latitude, it.longitude) }
        }
    }
}
