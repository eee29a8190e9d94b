/*
 * Models one transit stop from a JSON response; fromJson reads the first resultSet location entry,
 * and its coordinates may be null.
 */
package com.syvelin.android.trimettrackerfree.objects

import com.beust.klaxon.JsonObject
import java.io.Serializable

data class TrimetStop(val description: String,
                      val stopID: Int,
                      val direction: String,
                      val latitude: Double?,
                      val longitude: Double?) : Serializable {

    /**
     * Latitude and longitude default to null.
     */
    constructor (description: String, stopID: Int, direction: String): this(description, stopID, direction,null,null)

    companion object {
        fun fromJson(json: JsonObject): TrimetStop {

            // A missing resultSet or location throws NullPointerException, and an empty array
            // throws IndexOutOfBoundsException.
            val location = json.obj("resultSet")?.array<Any>("location")!!.get(0) as JsonObject

            val description = location.string("desc")!!
            val stopID =  location.int("id")!!
            val direction = location.string("dir")!!
            // Coordinates stay null when absent, while a missing desc, id or dir throws instead.
            val latitude = location.double("lat")
            val longitude = location.double("lng")

            return TrimetStop(description, stopID, direction, latitude, longitude)
        }
    }
}
