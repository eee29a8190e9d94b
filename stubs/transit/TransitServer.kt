// Stand-in for the transit web service the app calls (arrivals v2, vehicles v2, routeConfig V1),
// which can't be reached here. An HTTP server on a local port whose every answer is computed from
// transit-data.json and the clock: trips leave each direction's first stop every headway, a trip
// on the line has a vehicle running late or early by its delay, a trip not yet on it has none.
package transit

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor

class TransitServer(dataFile: File) {
    private val routes = (Parser.default().parse(StringBuilder(dataFile.readText())) as JsonObject).array<JsonObject>("routes")!!
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val requests = AtomicInteger()
    val baseUrl get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { exchange -> requests.incrementAndGet(); answer(exchange) }
    }

    fun start() = http.start()

    private class Trip(val route: JsonObject, val dir: JsonObject, val index: Long, val now: Long) {
        val stops = dir.array<JsonObject>("stops")!!
        val headway = route.long("headway")!! * MINUTE
        val departure = index * headway
        val delays = route.array<Number>("delays")!!
        val delay = delays[(index % delays.size).toInt()].toLong() * MINUTE
        val minutesOnLine = (now - departure - delay).toDouble() / MINUTE
        val onLine = minutesOnLine >= 0 && minutesOnLine <= stops.last().long("minutes")!!
        val started = minutesOnLine >= 0
        val vehicleID = route.long("route")!! * 1000 + dir.long("dir")!! * 100 + index % 100

        fun scheduledAt(stop: JsonObject) = departure + stop.long("minutes")!! * MINUTE
    }

    /** Every trip of every direction that could be on the line now or reach a stop within the next hour. */
    private fun trips(now: Long) = routes.flatMap { route ->
        route.array<JsonObject>("dirs")!!.flatMap { dir ->
            val headway = route.long("headway")!! * MINUTE
            val first = floor((now - 2 * HOUR).toDouble() / headway).toLong()
            (first..(now + HOUR) / headway + 1).map { Trip(route, dir, it, now) }
        }
    }

    private fun answer(exchange: HttpExchange) {
        // Parameters other than those read below, appID among them, are ignored here, while
        // TriMet's service refuses requests without a valid appID.
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val now = Date().time
        // locIDs is read as one number, so a comma-separated list gives null and the not-found
        // error, while TriMet accepts several. A vehicles request without ids gets an empty list,
        // while TriMet's answers with all vehicles.
        val resultSet = when (exchange.requestURI.path) {
            "/ws/v2/arrivals" -> arrivals(query["locIDs"]?.toIntOrNull(), now)
            "/ws/v2/vehicles" -> vehicles(query["ids"].orEmpty().split(",").mapNotNull { it.toLongOrNull() }, now)
            "/ws/V1/routeConfig" -> routeConfig(query["route"]?.toIntOrNull(), query["dir"]?.toIntOrNull())
            else -> null
        }
        val body = resultSet?.let { JsonObject(mapOf("resultSet" to it)).toJsonString().toByteArray() }
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun error(message: String) = JsonObject(mapOf("error" to JsonObject(mapOf("content" to message))))

    private fun arrivals(locid: Int?, now: Long): JsonObject {
        val arrivals = mutableListOf<Pair<Long, JsonObject>>()
        var known = false
        for (trip in trips(now)) {
            val stop = trip.stops.firstOrNull { it.int("locid") == locid } ?: continue
            known = true
            if (trip.started && !trip.onLine) continue
            val scheduled = trip.scheduledAt(stop)
            val time = if (trip.onLine) scheduled + trip.delay else scheduled
            if (time < now || time > now + HOUR) continue
            val signs = trip.dir.array<String>("signs")!!
            val arrival = mutableMapOf<String, Any?>(
                "shortSign" to signs[(trip.index % signs.size).toInt()],
                "route" to trip.route.int("route"),
                "dir" to trip.dir.int("dir"),
                "scheduled" to scheduled)
            if (trip.onLine) {
                arrival["estimated"] = time
                arrival["vehicleID"] = trip.vehicleID.toString()
            }
            arrivals.add(time to JsonObject(arrival))
        }
        if (!known) return error("Location id not found: $locid")
        return JsonObject(mapOf("queryTime" to now, "arrival" to JsonArray(arrivals.sortedBy { it.first }.map { it.second })))
    }

    private fun vehicles(ids: List<Long>, now: Long): JsonObject {
        val vehicles = trips(now).filter { it.onLine && it.vehicleID in ids }.map { trip ->
            val stops = trip.stops
            val next = stops.indexOfFirst { it.long("minutes")!! > trip.minutesOnLine }.let { if (it < 1) stops.size - 1 else it }
            val from = stops[next - 1]
            val to = stops[next]
            val fraction = (trip.minutesOnLine - from.long("minutes")!!) / (to.long("minutes")!! - from.long("minutes")!!)
            val latitude = from.double("lat")!! + (to.double("lat")!! - from.double("lat")!!) * fraction
            val longitude = from.double("lng")!! + (to.double("lng")!! - from.double("lng")!!) * fraction
            val north = to.double("lat")!! - from.double("lat")!!
            val east = (to.double("lng")!! - from.double("lng")!!) * cos(Math.toRadians(latitude))
            JsonObject(mapOf(
                "vehicleID" to trip.vehicleID,
                "type" to trip.route.string("type"),
                "bearing" to (Math.toDegrees(atan2(east, north)).toLong() + 360) % 360,
                "time" to now,
                "expires" to now + MINUTE,
                "latitude" to latitude,
                "longitude" to longitude,
                "routeNumber" to trip.route.int("route"),
                "direction" to trip.dir.int("dir"),
                "delay" to trip.delay / 1000))
        }
        return JsonObject(mapOf("queryTime" to now, "vehicle" to JsonArray(vehicles)))
    }

    private fun routeConfig(routeNumber: Int?, dirNumber: Int?): JsonObject {
        val route = routes.firstOrNull { it.int("route") == routeNumber }
        val dir = route?.array<JsonObject>("dirs")?.firstOrNull { it.int("dir") == dirNumber }
            ?: return error("Route not found: $routeNumber direction $dirNumber")
        val stops = dir.array<JsonObject>("stops")!!.mapIndexed { seq, stop ->
            JsonObject(mapOf(
                "desc" to stop.string("desc"),
                "locid" to stop.int("locid"),
                "dir" to dir.string("desc"),
                "lat" to stop.double("lat"),
                "lng" to stop.double("lng"),
                "seq" to (seq + 1) * 100))
        }
        val dirJson = JsonObject(mapOf("dir" to dirNumber, "desc" to dir.string("desc"), "stop" to JsonArray(stops)))
        return JsonObject(mapOf("route" to JsonArray(JsonObject(mapOf("route" to routeNumber, "dir" to JsonArray(dirJson))))))
    }

    companion object {
        const val MINUTE = 60_000L
        const val HOUR = 60 * MINUTE
    }
}
