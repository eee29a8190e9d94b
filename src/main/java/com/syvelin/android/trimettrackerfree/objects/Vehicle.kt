/*
 * Holds one vehicle position report parsed from a JSON object: its kind, route, direction,
 * coordinates, delay and time fields. fromJson reads each value by key, and every key except
 * bearing is required, so a missing one throws NullPointerException through !!.
 */
package com.syvelin.android.trimettrackerfree.objects

import com.beust.klaxon.JsonObject

data class Vehicle(val vehicleID: Long,
                   val type: VehicleType,
                   val bearing: Long?,
                   val time: Long,
                   val expires: Long,
                   val longitude: Double,
                   val latitude: Double,
                   val routeNumber: Int,
                   val direction: Int,
                   val delay: Long) {

    companion object {
        fun fromJson(json: JsonObject): Vehicle {

            val typeString = json.string("type")!!
            val vehicleID = json.long("vehicleID")!!
            // The comparison is exact and case-sensitive, so "rail" gives Rail while "Rail", "bus"
            // or any other string gives Bus.
            val type: VehicleType =
                    if (typeString ==  "rail") VehicleType.Rail
                    else VehicleType.Bus

            // Bearing is the only optional value, so a missing key leaves it null.
            val bearing =  json.long("bearing")
            val time = json.long("time")!!
            val expires = json.long("expires")!!
            val longitude = json.double("longitude")!!
            val latitude = json.double("latitude")!!
            val routeNumber = json.int("routeNumber")!!
            val direction = json.int("direction")!!
            val delay = json.long("delay")!!

            return Vehicle(vehicleID,
                           type,
                           bearing,
                           time,
                           expires,
                           longitude,
                           latitude,
                           routeNumber,
                           direction,
                           delay)
        }
    }
}
