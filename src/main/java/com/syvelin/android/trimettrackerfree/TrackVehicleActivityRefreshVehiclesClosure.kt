/*
 * Runs a refresh off the UI thread: it fetches arrivals for activity.mStopID and keeps only those
 * on activity.mRouteID. It then fetches vehicles for those arrivals' vehicle IDs, and on the first
 * request also loads the route's stops. The results go to activity.onGotArrivalsAndVehicles
 * through ctx.uiThread. Each failure shows a toast and stops the spinner on the UI thread, and one
 * catch covers any exception thrown along the way.
 */
package com.syvelin.android.trimettrackerfree

import android.util.Log

import com.syvelin.android.trimettrackerfree.helpers.TrimetApi
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.Vehicle
import com.beust.klaxon.JsonObject

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class TrackVehicleActivityRefreshVehiclesClosure(
        private val activity: TrackVehicleActivity
) : (AnkoAsyncContext<TrackVehicleActivity>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<TrackVehicleActivity>) {
        try {
            val arrivalsRequest = TrimetApi.getArrivals(activity.mStopID)
            // An arrivals error ends this refresh, so no vehicle or route request is made and
            // onGotArrivalsAndVehicles is not called.
            if (arrivalsRequest.errorMessage != null) {
                ctx.uiThread {
                    activity.showToast(String.format(
                            "Error retrieving arrivals: %s",
                            arrivalsRequest.errorMessage))
                    Log.i(activity.TAG,
                            String.format(
                                    "Error retrieving arrivals: %s",
                                    arrivalsRequest.errorMessage))
                    Log.i(activity.TAG, arrivalsRequest.response.toString())
                    activity.stopSpinner()
                }

            } else {
                // The !! assumes a null errorMessage means json is present; if json is null it
                // throws into the catch at the end.
                val arrivals: List<Arrival> =
                        TrimetApi.arrivalsFromJson(arrivalsRequest.json!!)
                            .filter { it.route == activity.mRouteID }
                // Arrivals without a vehicle ID are dropped, so IDs 101, null, 102 give [101,
                // 102].
                val vehicleIDs: List<Long> = arrivals.mapNotNull { it.vehicleID }
                // With no IDs, no vehicle request is sent and the toast appears only on the first
                // request; the empty list still flows on to onGotArrivalsAndVehicles.
                val vehicles: List<Vehicle> = if (vehicleIDs.isEmpty()) {
                    ctx.uiThread {
                        if (activity.mFirstRequest)
                            activity.showToast(activity.getString(R.string.no_vehicles_found))
                        activity.stopSpinner()
                    }
                    emptyList()
                } else {
                    Log.i(activity.TAG, arrivals.joinToString(separator = "\n"))

                    val vehicleRequest = TrimetApi.getVehicles(vehicleIDs)
                    // A vehicle error does not stop the refresh: vehicles become empty and the
                    // filtered arrivals are still delivered below.
                    if (vehicleRequest.errorMessage != null) {
                        ctx.uiThread {
                            activity.showToast(
                                    String.format(
                                            "Error retrieving vehicles: %s",
                                            vehicleRequest.errorMessage))
                            Log.i(activity.TAG,
                                    String.format(
                                            "Error retrieving vehicles: %s",
                                            vehicleRequest.errorMessage))
                            Log.i(activity.TAG, vehicleRequest.response.toString())
                            activity.stopSpinner()
                        }
                        emptyList()
                    } else {
                        TrimetApi.vehiclesFromJson(vehicleRequest.json!!)
                    }
                }
                // Route stops are requested only on the first request, for the single direction
                // mDirection; mRouteStops is assigned on this background thread, before the final
                // uiThread callback is queued.
                if (activity.mFirstRequest) {
                    val routeRequest =
                            TrimetApi.getRoute(activity.mRouteID,
                                    listOf(activity.mDirection))
                    if (routeRequest.errorMessage != null) {
                        ctx.uiThread {
                            activity.showToast(String.format(
                                    "Error retrieving routes: %s",
                                    routeRequest.errorMessage))
                            Log.i(activity.TAG,
                                    String.format(
                                            "Error retrieving routes: %s",
                                            routeRequest.errorMessage))
                            Log.i(activity.TAG, routeRequest.response.toString())
                            activity.stopSpinner()
                        }
                    } else {
                        // Takes the first route in resultSet and then its first dir entry; if any
                        // step is missing, dir!! throws into the catch.
                        val dir: JsonObject? = routeRequest.json
                                ?.obj("resultSet")
                                ?.array<Any?>("route")
                                ?.first()
                                ?.let { it as JsonObject }
                                ?.array<Any?>("dir")
                                ?.first()
                                as JsonObject?
                        activity.mRouteStops = TrimetApi.routesFromJson(dir!!).toMutableList()
                    }
                }
                // Reached even after a vehicle or route error, so partial results are delivered
                // along with the toast already queued.
                ctx.uiThread {
                    activity.onGotArrivalsAndVehicles(arrivals.toMutableList(), vehicles.toMutableList())
                }
            }
        } catch (e: Exception) {
            // Any exception, including a failed !! or cast above, gives a generic toast and stops
            // the spinner; the stack trace is logged from the background thread.
            ctx.uiThread {
                activity.showToast("Error retrieving data, please try again")
                activity.stopSpinner()
            }
            Log.e(activity.TAG, "Error retrieving data", e)
        }
    }
}
