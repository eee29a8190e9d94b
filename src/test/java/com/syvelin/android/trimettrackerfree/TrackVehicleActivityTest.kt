/*
 * Robolectric tests that open TrackVehicleActivity through TrackVehicleScreen against StandIn's
 * shared TransitServer. They then check what the map stub recorded (markers and every camera
 * update), the activity's row data, the scheduled note and the latest toast. open() runs setup and
 * then settle(), which idles the main looper until the swipe layout stops refreshing. The server
 * and its request counter live for the whole JVM, so request checks compare differences, never
 * totals.
 */
package com.syvelin.android.trimettrackerfree

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.ActionBar
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.syvelin.android.trimettrackerfree.helpers.TrimetApi
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.ListSeparator
import com.syvelin.android.trimettrackerfree.objects.TrimetStop
import com.syvelin.android.trimettrackerfree.objects.VehicleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackVehicleActivityTest {

    /**
     * Folds the points into the map stub's builder, which keeps only minima and maxima, so the box
     * does not depend on the order the activity added them.
     */
    private fun bounds(vararg points: LatLng) =
        points.fold(LatLngBounds.Builder()) { builder, point -> builder.include(point) }.build()

    @Test
    fun opensWithTheStopAndHandsOverTheMap() {
        // Setup alone: the first camera update is a fixed centre at zoom 10, a different point
        // from the stop checked in the next test.
        val screen = TrackVehicleScreen(1004, 90, 0)
        screen.controller.setup()
        val activity = screen.activity
        assertEquals("Hollow Park", activity.findViewById<TextView>(R.id.stop_title).text.toString())
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(LatLng(45.5231, -122.6765), screen.map.cameraUpdates[0].target)
        assertEquals(10F, screen.map.cameraUpdates[0].zoom)
    }

    @Test
    fun loadsArrivalsStopsAndVehicles() {
        val screen = TrackVehicleScreen(1004, 90, 0).open()
        val activity = screen.activity
        val markers = screen.map.markers
        val icon = { id: Int -> markers.filter { it.icon!!.resourceId == id } }
        // Route stops are drawn at z 0 and the chosen stop at z 1 with the red marker, so it sits
        // above the circles.
        assertEquals(5, icon(R.drawable.ic_transit_stop_circle).count { it.zIndex == 0F })
        val userStop = icon(R.drawable.ic_location_marker_red).single()
        assertEquals(LatLng(45.5320, -122.6300), userStop.position)
        assertEquals(1F, userStop.zIndex)
        val vehicles = activity.mVehicles
        assertTrue(vehicles.isNotEmpty() && vehicles.all { it.type == VehicleType.Rail })
        assertEquals(vehicles.map { LatLng(it.latitude, it.longitude) }, icon(R.drawable.ic_train).map { it.position })
        // Each vehicle has a second marker, an arrow rotated to its bearing, listed in the same
        // order as the train icons.
        assertEquals(vehicles.map { it.bearing!!.toFloat() }, icon(R.drawable.ic_keyboard_arrow_up).map { it.rotation })
        val fitted = bounds(LatLng(45.5320, -122.6300), *vehicles.map { LatLng(it.latitude, it.longitude) }.toTypedArray())
        // Two updates: the initial centre, whose bounds are null, then one fit over the chosen
        // stop and every vehicle.
        assertEquals(listOf(null, fitted), screen.map.cameraUpdates.map { it.bounds })

        activity.onRefresh()
        screen.settle()
        assertEquals("the camera is fitted once", 2, screen.map.cameraUpdates.size)
        assertEquals("markers are redrawn, not stacked", markers.size, screen.map.markers.size)
    }

    @Test
    fun eachSignGetsItsSeparatorOverItsOwnArrivals() {
        // Oak Street is on routes 90 and 15: the screen keeps route 90's arrivals alone.
        val rows = TrackVehicleScreen(1002, 90, 0).open().activity.mArrivalAdapterData
        // Separator titles come from the arrivals' vehicleDescription. The loop below requires
        // each arrival to follow the separator carrying its own description, and sign starts
        // empty, so an arrival before any separator fails.
        val separators = rows.filterIsInstance<ListSeparator>().map { it.headerTitle }
        assertEquals(listOf("Red Line to Airport", "Red Line to Gateway"), separators)
        var sign = ""
        for (row in rows) {
            if (row is ListSeparator) sign = row.headerTitle else assertEquals(sign, (row as Arrival).vehicleDescription)
        }
    }

    @Test
    fun scheduledNoteShowsOnlyWhileAnArrivalIsOnlyScheduled() {
        val partly = TrackVehicleScreen(1004, 90, 0).open()
        // When at least one arrival lacks an estimate the note shows. At stop 2005 on route 15
        // every arrival is expected to be estimated, so the note is gone, and that route's
        // vehicles get the bus icon.
        assertEquals(View.VISIBLE, partly.activity.vScheduledNote.visibility)
        val allEstimated = TrackVehicleScreen(2005, 15, 0).open()
        assertEquals(View.GONE, allEstimated.activity.vScheduledNote.visibility)
        assertTrue(allEstimated.map.markers.any { it.icon!!.resourceId == R.drawable.ic_directions_bus })
    }

    @Test
    fun tappingAnEstimatedArrivalFitsTheStopAndItsVehicle() {
        val screen = TrackVehicleScreen(1004, 90, 0).open()
        val activity = screen.activity
        // Positions count separator rows too, so this index is also the list position; the vehicle
        // is then found by the arrival's vehicleID.
        val position = activity.mArrivalAdapterData.indexOfFirst { it is Arrival && it.isEstimated }
        activity.vArrivalListView.performItemClick(null, position, position.toLong())
        val vehicle = activity.mVehicles.first { it.vehicleID == (activity.mArrivalAdapterData[position] as Arrival).vehicleID }
        assertEquals(bounds(LatLng(45.5320, -122.6300), LatLng(vehicle.latitude, vehicle.longitude)),
            screen.map.cameraUpdates.last().bounds)
    }

    @Test
    fun refreshesOnSwipeAndEveryTenSecondsButNotWhilePaused() {
        val screen = TrackVehicleScreen(1004, 90, 0).open()
        val looper = shadowOf(Looper.getMainLooper())
        var requests = screen.server.requests.get()
        // Returns the requests made since the last call and moves the baseline, so each step is
        // measured alone.
        fun reloaded() = (screen.server.requests.get() - requests).also { requests = screen.server.requests.get() }

        looper.idleFor(Duration.ofMillis(screen.activity.UPDATE_COUNTDOWN))
        screen.settle()
        assertEquals(2, reloaded())
        screen.controller.pause()
        looper.idleFor(Duration.ofSeconds(30))
        screen.settle()
        assertEquals(0, reloaded())
        screen.controller.resume()
        // A swipe after resuming reloads at once, and the next full countdown still fires, so the
        // swipe leaves the timer running.
        screen.activity.onRefresh()
        screen.settle()
        assertEquals(2, reloaded())
        looper.idleFor(Duration.ofMillis(screen.activity.UPDATE_COUNTDOWN))
        screen.settle()
        assertEquals("the timer runs on after a swipe", 2, reloaded())
    }

    @Test
    fun withoutAConnectionShowsTheToastAndRequestsNothing() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val screen = TrackVehicleScreen(1004, 90, 0)
        // The active network is removed before open, so the connectivity check fails from the
        // start.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val requests = screen.server.requests.get()
        screen.open()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(requests, screen.server.requests.get())
    }

    @Test
    fun errorsOfTheServiceReachTheUser() {
        // Stop 9999 is in no route, so stopOf could not find it; the stop is built by hand, and
        // the arrivals request fails with the server's message.
        TrackVehicleScreen(9999, 90, 0, TrimetStop("Nowhere", 9999, "Eastbound", 45.5, -122.6)).open()
        assertEquals("Error retrieving arrivals: Location id not found: 9999", ShadowToast.getTextOfLatestToast())
        // Direction 2 does not exist, so the stop comes from direction 0; the routes request
        // fails, but arrivals still fill the list.
        val noRoute = TrackVehicleScreen(1004, 90, 2, TrackVehicleScreen.stopOf(1004, 90, 0)).open()
        assertEquals("Error retrieving routes: Route not found: 90 direction 2", ShadowToast.getTextOfLatestToast())
        assertTrue(noRoute.activity.mArrivalAdapterData.isNotEmpty())

        // An unknown path yields a 404, reported as the status code with no JSON; an error body
        // yields its content as the message, again with no JSON.
        val notFound = TrimetApi.getApiResponse(StandIn.server.baseUrl + "/ws/v2/nothing", mapOf())
        assertEquals("404" to null, notFound.errorMessage to notFound.json)
        val error = TrimetApi.getApiResponse(StandIn.server.baseUrl + "/ws/V1/routeConfig", mapOf("route" to "7"))
        assertEquals("Route not found: 7 direction null" to null, error.errorMessage to error.json)
    }
}
