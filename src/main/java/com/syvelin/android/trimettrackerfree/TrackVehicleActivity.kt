/*
 * Shows the arrivals at one stop next to a map of the vehicles serving them, and refreshes both on
 * a repeating timer and on a swipe. Startup reads the stop, route and direction from the intent
 * extras and wires up the list, the swipe layout and the map. Once the map is ready, it centres on
 * a fixed point and starts the first refresh. Fetched arrivals and vehicles reach
 * onGotArrivalsAndVehicles, which redraws every marker, fits the camera on the first result only
 * and rebuilds the grouped list. mMap and mVehicles must be assigned before any click, redraw or
 * centring code reads them.
 */
package com.syvelin.android.trimettrackerfree

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.support.annotation.IdRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.syvelin.android.trimettrackerfree.adapters.GroupedArrivalListViewAdapter
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.ListSeparator
import com.syvelin.android.trimettrackerfree.objects.TrimetRouteStop
import com.syvelin.android.trimettrackerfree.objects.TrimetStop
import com.syvelin.android.trimettrackerfree.objects.Vehicle
import com.syvelin.android.trimettrackerfree.objects.VehicleType
import com.syvelin.android.trimettrackerfree.utils.Connectivity
import com.syvelin.android.trimettrackerfree.utils.nearestTimeUnit
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.Utils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import java.util.Date
import kotlin.properties.Delegates
import org.jetbrains.anko.doAsync

class TrackVehicleActivity : AppCompatActivity(), OnMapReadyCallback, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    val TAG = "TrackVehicleActivity"

    /**
     * Refresh interval in milliseconds for postDelayed, so 10000 is ten seconds.
     */
    val UPDATE_COUNTDOWN: Long = 10000

    /**
     * Delegates.notNull throws if this is read before handleIntent assigns it.
     */
    var mStopID: Int by Delegates.notNull()
    /**
     * Used with zoom 10 as the first view until vehicle data arrives.
     */
    val PORTLAND_LATLNG: LatLng = LatLng(45.5231, -122.6765)

    lateinit var mMap: GoogleMap
    lateinit var mArrivalAdapterData: MutableList<Any>
    /**
     * Stays true until the first result has fitted the camera, so later refreshes leave the camera
     * where the user moved it.
     */
    var mFirstRequest: Boolean = true

    var mRouteID: Int by Delegates.notNull()
    var mDirection: Int by Delegates.notNull()

    lateinit var mArrivalAdapter: GroupedArrivalListViewAdapter
    lateinit var mStop: TrimetStop
    var mRouteStops: MutableList<TrimetRouteStop> = ArrayList()
    /**
     * Stays uninitialised until the first result arrives, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mVehicles: MutableList<Vehicle>

    lateinit var vArrivalListView: ListView
    lateinit var vSwipeLayout: SwipeRefreshLayout
    lateinit var vScheduledNote: TextView

    val timerHandler = Handler()
    /**
     * Each run restarts the timers, so it schedules the next run ten seconds later and forms a
     * loop that ends only when stopTimers removes it.
     */
    val mRefreshTask = Runnable {
        refreshVehicles()
        restartTimers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.init(this.application)
        setContentView(R.layout.activity_track_vehicle)
        handleIntent()
        setupToolbar()
        setupViews()
        setupMap()
    }


    private fun handleIntent() {
        // Bundle.getInt returns 0 for a missing key, so absent ids become 0 instead of failing.
        mStopID = intent.extras.getInt("stopID")
        mStop = intent.extras.getSerializable("TrimetStop") as TrimetStop
        mRouteID = intent.extras.getInt("routeID")
        mDirection = intent.extras.getInt("directionID")
    }

    /**
     * The pending refresh is removed before pausing, so no timed refresh fires while the activity
     * is off screen.
     */
    override fun onPause() {
        stopTimers()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The first timed refresh comes ten seconds after resuming; the immediate one comes from
        // onMapReady.
        startTimers()
    }

    fun setupViews() {
        vArrivalListView = findViewById(R.id.trackVehicleListView) as ListView
        mArrivalAdapterData = ArrayList()
        // The adapter keeps this same list instance, so refreshArrivalList must mutate it in place
        // rather than replace it.
        mArrivalAdapter = GroupedArrivalListViewAdapter(this, mArrivalAdapterData)
        vArrivalListView.adapter = mArrivalAdapter
        vArrivalListView.onItemClickListener = this

        val stopDescription: TextView = findViewById(R.id.stop_title) as TextView
        stopDescription.text = mStop.description

        vSwipeLayout = findViewById(R.id.track_vehicle_swipe_container) as SwipeRefreshLayout
        vSwipeLayout.setOnRefreshListener(this)

        vScheduledNote = findViewById(R.id.scheduled_note) as TextView

    }

    fun TrimetStop.getLatlng(): LatLng {
        // Fails with NullPointerException if the stop has no coordinates.
        return LatLng(this.latitude!!, this.longitude!!);
    }

    fun Vehicle.getLatlng(): LatLng {
        return LatLng(this.latitude, this.longitude);
    }


    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes a list that mixes ListSeparator headers with Arrival rows; only
        // estimated arrivals move the camera.
        val selectedArrival: Any = mArrivalAdapterData.get(position)
        if (selectedArrival is Arrival && selectedArrival.isEstimated) {
            // Nothing happens if the vehicle is absent from the latest vehicle list.
            val vehicleLocation: Vehicle? = mVehicles.firstOrNull { it.vehicleID.equals(selectedArrival.vehicleID) }
            vehicleLocation?.let {
                centerMapOn(listOf(mStop.getLatlng(), vehicleLocation.getLatlng()))
            }
        }
    }

    fun setupMap() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.trackVehiclesMap) as? SupportMapFragment
        mapFragment!!.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // getMapAsync delivers the map here, and only then is mMap usable, which is why the first
        // refresh starts here and not in onCreate.
        mMap = googleMap!!
        centerMapOn(PORTLAND_LATLNG, 10F)
        refreshVehicles()
    }

    fun setupToolbar() {
        val mToolbar = findViewById(R.id.track_vehicle_toolbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onRefresh() {
        // Restarting first pushes the next automatic refresh to ten seconds after this manual one.
        this.restartTimers()
        this.refreshVehicles()
    }

    fun stopSpinner() {
        vSwipeLayout.isRefreshing = false
    }

    fun startSpinner() {
        vSwipeLayout.isRefreshing = true
    }

    fun refreshVehicles() {
        // When offline, only a toast is shown and the spinner is not started.
        if (Connectivity.checkForInternetConnection(this.applicationContext)) {
            startSpinner()
            vSwipeLayout.isRefreshing = true
            doAsync(TrackVehicleActivityRefreshVehiclesClosure(this))
        } else {
            Connectivity.showErrorToast(this.applicationContext)
        }
    }

    /**
     * mVehicles is replaced first, so clicks resolve against the same vehicles that are about to
     * be drawn.
     */
    internal fun onGotArrivalsAndVehicles(arrivals: MutableList<Arrival>, vehicles: MutableList<Vehicle>) {
        stopSpinner()
        mVehicles = vehicles
        handleScheduledNote(arrivals)
        // Clearing removes every marker, stops included, so each refresh redraws the whole map.
        mMap.clear()

        // mRouteStops is set by the first refresh and stays empty if its route request failed.
        for (routeStop in mRouteStops) {
            addStopToMap(routeStop)
        }

        addUserStopToMap()

        for (vehicle in vehicles) {
            addVehicleToMap(vehicle, arrivals)
        }

        if (mFirstRequest) {
            // The bounds cover the stop plus every vehicle; with no vehicles they shrink to the
            // stop alone.
            centerMapOn(listOf(mStop.getLatlng()) + vehicles.map { it.getLatlng() })
            mFirstRequest = false;
        }

        refreshArrivalList(arrivals)
    }

    // The note is shown as soon as any arrival is only scheduled, not estimated
    private fun handleScheduledNote(arrivals: MutableList<Arrival>) {
        if (arrivals.any { !it.isEstimated }) {
            showScheduledMessage()
        } else {
            hideScheduledMessage()
        }
    }

    private fun refreshArrivalList(arrivals: MutableList<Arrival>) {
        mArrivalAdapterData.clear()
        // groupBy keeps the incoming arrival order inside each group, keyed by vehicle description
        // and route.
        val arrivalsGroupedByVehicleAndRoute = arrivals.groupBy { Pair(it.vehicleDescription, it.route) }

        // Each group becomes a separator followed by its arrivals. For example, vehicle A with two
        // arrivals and vehicle B with one yields five rows.
        for ((vehicleAndRoute, arrivals) in arrivalsGroupedByVehicleAndRoute.toSortedMap(TrackVehicleActivityRefreshArrivalListInlinedCompareByClosure())) {
            mArrivalAdapterData.add(ListSeparator(vehicleAndRoute.first))
            mArrivalAdapterData.addAll(arrivals)
        }
        mArrivalAdapter.notifyDataSetChanged()
    }

    private fun addUserStopToMap() {
        // zIndex 1 draws the chosen stop above the route stops at 0, and anchor 0.8 puts the pin
        // tip near the location.
        val stopLatlng = LatLng(mStop.latitude!!, mStop.longitude!!)
        mMap.addMarker(MarkerOptions()
                .position(stopLatlng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_marker_red))
                .zIndex(1F)
                .anchor(.5F, .8F)
                .title(mStop.description)
                .snippet(mStop.direction)
        )
    }

    private fun addStopToMap(routeStop: TrimetRouteStop) {
        val stopLatlng = LatLng(routeStop.latitude, routeStop.longitude)
        mMap.addMarker(MarkerOptions()
                .position(stopLatlng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_transit_stop_circle))
                .zIndex(0F)
                .anchor(.5F, .5F)
                .title(routeStop.description)
                .snippet(routeStop.direction)
        )
    }


    private fun addVehicleToMap(vehicle: Vehicle, arrivals: MutableList<Arrival>) {
        val vehicleLatLng = LatLng(vehicle.latitude, vehicle.longitude)
        // first throws NoSuchElementException when no arrival shares the vehicle's id, so every
        // vehicle needs a matching arrival.
        val arrival: Arrival = arrivals.first { it.vehicleID == vehicle.vehicleID }

        val vehicleIcon: Int = if (vehicle.type == VehicleType.Rail) {
            R.drawable.ic_train
        } else {
            R.drawable.ic_directions_bus
        }

        // The arrow is rotated to the bearing and sits at the default zIndex 0, beneath the
        // vehicle icon at 1.
        if (vehicle.bearing != null) {
            mMap.addMarker(MarkerOptions()
                    .position(vehicleLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_keyboard_arrow_up))
                    .anchor(.5F, .8F)
                    .rotation(vehicle.bearing!!.toFloat())
            )
        }

        // The snippet age is the current time in Date milliseconds minus vehicle.time, formatted
        // by nearestTimeUnit.
        mMap.addMarker(MarkerOptions()
                .position(vehicleLatLng)
                .icon(BitmapDescriptorFactory.fromResource(vehicleIcon))
                .zIndex(1F)
                .anchor(.5F, .5F)
                .title(arrival.vehicleDescription)
                .snippet("Location recorded %s ago".format(nearestTimeUnit(Date().time - vehicle.time)))
        )

    }


    fun centerMapOn(latLng: LatLng, zoom: Float) {
        // moveCamera jumps without animation and is used only for the initial view.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    fun centerMapOn(locations: List<LatLng>) {
        val latLngBoundsBuilder = LatLngBounds.Builder()
        for (location in locations) {
            latLngBoundsBuilder.include(location)
        }
        // build throws IllegalStateException with no points; the callers shown always include the
        // stop.
        val latLngBounds = latLngBoundsBuilder.build()
        val padding = 22F
        // newLatLngBounds takes padding in pixels, so 22 dp is converted first.
        val boundsUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, ConvertUtils.dp2px(padding))
        mMap.animateCamera(boundsUpdate)
    }

    fun startTimers() {
        timerHandler.postDelayed(mRefreshTask, UPDATE_COUNTDOWN)
    }

    fun stopTimers() {
        timerHandler.removeCallbacks(mRefreshTask)
    }

    fun restartTimers() {
        // removeCallbacks drops every pending copy of the task, so exactly one is queued
        // afterwards.
        stopTimers()
        startTimers()
    }

    fun showToast(error: String) {
        val duration = Toast.LENGTH_SHORT
        Toast.makeText(applicationContext, error, duration).show()
    }

    private fun hideScheduledMessage() {
        vScheduledNote.visibility = View.GONE
    }

    private fun showScheduledMessage() {
        vScheduledNote.visibility = View.VISIBLE
    }


}

/**
 * The cast to T is unchecked, so asking for the wrong view type fails where the result is used,
 * not inside bind.
 */
@Suppress("UNCHECKED_CAST")
fun <T: View> Activity.bind(@IdRes res : Int) : T {
    return findViewById(res) as T
}
