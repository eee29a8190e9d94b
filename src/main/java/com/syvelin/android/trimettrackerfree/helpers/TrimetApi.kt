/*
 * Builds GET requests for the arrivals, vehicles and route-configuration endpoints, sends them
 * through Fuel, and wraps each reply in a TrimetApiResponse. The three endpoint methods only
 * assemble query parameters, each adding the app ID, then delegate to getApiResponse. The FromJson
 * methods map a successful reply's JSON arrays into model lists, returning an empty list when the
 * array is absent.
 */
package com.syvelin.android.trimettrackerfree.helpers

import com.syvelin.android.trimettrackerfree.lib.JsonUtils
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.TrimetRouteStop
import com.syvelin.android.trimettrackerfree.objects.Vehicle
import com.beust.klaxon.JsonObject
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.core.Response

object TrimetApi{

    val TAG: String = "ApiHelper"
    /**
     * Sends a GET without query parameters; the response is discarded and this returns Unit.
     */
    operator fun get(url: String){
        this.get(url, mapOf())
    }

    operator fun get(url: String, params: Map<String, String>): Response {
        // Fuel returns a request, response and result triple; this call blocks until the server
        // replies and keeps only the response.
        val (_, response, _) = url
                .httpGet(params.toList())
                .responseString()
        return response
    }

    fun getArrivals(stopID: Int): TrimetApiResponse{
        val params = mapOf(
                "json" to "true",
                "locIDs" to stopID.toString(),
            "appID" to APIStrings.apiKey
        )
        return getApiResponse(APIStrings.arrivalsV2Url, params)
    }

    fun arrivalsFromJson(json: JsonObject): List<Arrival>{
        // A reply without a resultSet object makes this cast throw rather than return an empty
        // list.
        val resultSet = json["resultSet"] as JsonObject
        val jsonArrivals = resultSet.array<Any>("arrival")
        return jsonArrivals?.map { Arrival.fromJson(it as JsonObject) } ?: listOf()
    }

    fun getVehicles(vehicleIDs: List<Long>): TrimetApiResponse{
        val params = mapOf(
                "ids" to vehicleIDs.joinToString(","),
                "appID" to APIStrings.apiKey
        )
        return getApiResponse(APIStrings.vehiclesV2Url, params)
    }

    fun vehiclesFromJson(json: JsonObject): List<Vehicle>{
        val resultSet = json["resultSet"] as JsonObject
        val jsonVehicles = resultSet.array<Any>("vehicle")
        return jsonVehicles?.map { Vehicle.fromJson(it as JsonObject) } ?: listOf()
    }

    fun getRoute(route: Int, directions: List<Int>): TrimetApiResponse{
        val params = mapOf(
                "route" to route.toString(),
                "json" to "true",
                "stops" to "true",
                "dir" to directions.joinToString(","),
            "appID" to APIStrings.apiKey
        )
        return getApiResponse(APIStrings.routesUrl, params)
    }

    /**
     * Expects a single direction object from the route reply, not the whole reply, and reads its
     * stop array.
     */
    fun routesFromJson(directionJson: JsonObject): List<TrimetRouteStop>{
        val jsonStops = directionJson.array<Any>("stop")
        return jsonStops?.map { TrimetRouteStop.fromJson(it as JsonObject) } ?: listOf()
    }

    /**
     * Exactly one of json and errorMessage is set: a non-200 status becomes its code as text (404
     * gives "404"), and a 200 carrying resultSet.error content becomes that content.
     */
    fun getApiResponse(url: String, params: Map<String,String>): TrimetApiResponse{
        val response = TrimetApi.get(url, params)
        return if (response.statusCode==200){
            val jsonString = String(response.data)
            val json = JsonUtils.parse(jsonString)
            // A 200 response may still carry an error in resultSet.error.content
            val errorMessage = json.obj("resultSet")?.obj("error")?.string("content")
            if (errorMessage != null) TrimetApiResponse(null, errorMessage, response)
            else TrimetApiResponse(json, null, response)
        }
        else{
            TrimetApiResponse(null, response.statusCode.toString(), response)
        }
    }
}
