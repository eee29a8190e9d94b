package com.syvelin.android.trimettrackerfree

import android.content.Intent
import android.os.Looper
import com.beust.klaxon.JsonObject
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.syvelin.android.trimettrackerfree.helpers.TrimetApi
import com.syvelin.android.trimettrackerfree.objects.TrimetStop
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import transit.TransitServer
import java.io.File

/** The transit stand-in, started once for the JVM; the app's setting points at it before its first request. */
object StandIn {
    val server = TransitServer(File("stubs/transit/transit-data.json")).apply {
        start()
        System.setProperty("apiBaseUrl", baseUrl)
    }
}

/** Opens TrackVehicleActivity as the app is opened, with the Intent of a stop of the stand-in's data. */
class TrackVehicleScreen(stopID: Int, routeID: Int, directionID: Int,
                         stop: TrimetStop = stopOf(stopID, routeID, directionID)) {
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
