package com.syvelin.android.trimettrackerfree.objects

import com.beust.klaxon.JsonObject
import java.io.Serializable

//stop on a route from a route map
data class TrimetRouteStop(
    val description: String,
    val stopID: Int,
    val direction: String,
    val latitude: Double,
    val longitude: Double,
    val sequenceID: Long
) : Serializable {
    companion object {
        //factory for creating route stop from json object
        fun fromJson(json: JsonObject): TrimetRouteStop {
            // every field is required; any missing key throws NullPointerException
            return TrimetRouteStop(
                json.string("desc")!!,
                json.int("locid")!!,
                json.string("dir")!!,
                json.double("lat")!!,
                json.double("lng")!!,
                json.long("seq")!!
            )
        }
    }
}
