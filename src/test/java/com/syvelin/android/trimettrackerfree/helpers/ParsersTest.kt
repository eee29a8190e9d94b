/*
 * Plain JUnit tests that feed hand-written JSON through JsonUtils.parse into the fromJson
 * factories and TrimetApi's list readers, covering optional keys, type conversions and missing
 * data.
 */
package com.syvelin.android.trimettrackerfree.helpers

import com.syvelin.android.trimettrackerfree.lib.JsonUtils
import com.syvelin.android.trimettrackerfree.objects.Arrival
import com.syvelin.android.trimettrackerfree.objects.TrimetRouteStop
import com.syvelin.android.trimettrackerfree.objects.TrimetStop
import com.syvelin.android.trimettrackerfree.objects.Vehicle
import com.syvelin.android.trimettrackerfree.objects.VehicleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ParsersTest {
    private fun json(text: String) = JsonUtils.parse(text)

    @Test
    fun parseReadsAnObjectAndRefusesAnythingElse() {
        assertEquals(listOf(1, 2), json("""{"a": {"b": [1, 2]}}""").obj("a")!!.array<Int>("b"))
        // A top-level array is not an object, so parsing fails with a cast error.
        assertThrows(ClassCastException::class.java) { json("[1, 2]") }
    }

    @Test
    fun arrivalIsEstimatedByTheKeyAndTakesItsVehicleFromAString() {
        val estimated = json("""{"shortSign": "Red", "scheduled": 1000, "estimated": 2000, "route": 90, "dir": 0, "vehicleID": "123"}""")
        // The presence of "estimated" sets the estimated flag, and the string "123" becomes
        // vehicle 123.
        assertEquals(Arrival("Red", 2000, 1000, true, false, 90, 0, 123), Arrival.fromJson(estimated))
        val scheduled = json("""{"shortSign": "Red", "scheduled": 1000, "route": 90, "dir": 1, "detoured": true}""")
        // Without an estimate, both the time and the vehicle are null; detoured is read when
        // present.
        assertEquals(Arrival("Red", null, 1000, false, true, 90, 1, null), Arrival.fromJson(scheduled))
    }

    @Test
    fun vehicleIsRailOnlyForRailAndNeedsAllButItsBearing() {
        val rail = """{"vehicleID": 101, "type": "rail", "bearing": 90, "time": 5, "expires": 6, "latitude": 45.5,
            "longitude": -122.6, "routeNumber": 90, "direction": 0, "delay": 30}"""
        // Positional order puts longitude (-122.6) before latitude (45.5).
        assertEquals(Vehicle(101, VehicleType.Rail, 90, 5, 6, -122.6, 45.5, 90, 0, 30), Vehicle.fromJson(json(rail)))
        // The type match is case-sensitive, so "Rail" gives Bus, and a missing bearing gives null.
        val other = Vehicle.fromJson(json(rail.replace("\"rail\"", "\"Rail\"").replace("\"bearing\": 90,", "")))
        assertEquals(VehicleType.Bus to null, other.type to other.bearing)
        // Renaming delay leaves a required key missing, which throws.
        assertThrows(NullPointerException::class.java) { Vehicle.fromJson(json(rail.replace("\"delay\"", "\"late\""))) }
    }

    @Test
    fun stopsParse() {
        val routeStop = json("""{"desc": "Oak", "locid": 1002, "dir": "Eastbound", "lat": 45.5, "lng": -122.6, "seq": 200}""")
        assertEquals(TrimetRouteStop("Oak", 1002, "Eastbound", 45.5, -122.6, 200), TrimetRouteStop.fromJson(routeStop))
        val locations = json("""{"resultSet": {"location": [{"desc": "Oak", "id": 1002, "dir": "Eastbound", "lat": 45.5,
            "lng": -122.6}, {"desc": "Elm", "id": 5, "dir": "Westbound"}]}}""")
        // The first location gives the stop; the second, which lacks coordinates, does not make
        // parsing fail.
        assertEquals(TrimetStop("Oak", 1002, "Eastbound", 45.5, -122.6), TrimetStop.fromJson(locations))
    }

    @Test
    fun missingArraysGiveEmptyLists() {
        val empty = json("""{"resultSet": {}}""")
        // An empty resultSet gives three empty lists rather than an error.
        assertEquals(listOf(listOf<Any>(), listOf(), listOf()),
            listOf(TrimetApi.arrivalsFromJson(empty), TrimetApi.vehiclesFromJson(empty), TrimetApi.routesFromJson(empty)))
    }
}
