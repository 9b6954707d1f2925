// Stand-in for the app's backend server, which can't be had here: a small HTTP server that answers
// the 15 POST endpoints of LimeRepositoryServices from the state in Backend (Bearer token checked
// where the app sends one), Mapbox's GET directions with a straight-line route, and the Firebase
// Realtime Database REST form (PUT/GET <path>.json). Run on its own: main(port, seed file).
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Serves every request through one JDK HttpServer context. It reads the body once and routes by
 * path and method under a lock on this object, the same lock reset() takes, so a reset never lands
 * inside a call. JSON parse, I/O and illegal-state errors answer 400 and any other exception 500,
 * both as Gson JSON. Only login, registration, FCM update and document upload skip the Bearer
 * token check. A driver_id sent in the body must match the token's driver.
 */
class BackendServer(
    private val seed: String = BackendServer::class.java.getResource("/backend/seed.json")!!.readText()
) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var backend = Backend(seed)
    private var server: HttpServer? = null

    /** "http://127.0.0.1:<port>/" once started. */
    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Listens on the loopback address; port 0 takes a free one. */
    fun start(port: Int = 0): BackendServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> exchange.use { respond(it) } }
            start()
        }
        return this
    }

    /** Reloads the state from the seed data. */
    @Synchronized
    fun reset() {
        backend = Backend(seed)
    }

    fun stop() {
        server?.stop(0)
    }

    private fun respond(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { route(exchange) }
        } catch (e: Exception) {
            val client = e is JsonParseException || e is IOException || e is IllegalStateException
            (if (client) 400 else 500) to mapOf("success" to 0, "message" to "Bad request: ${e.message ?: e}")
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange): Pair<Int, Any?> {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val raw = exchange.requestBody.readBytes()
        val directions = Regex("/directions/v5/[^/]+/[^/]+/([^/]+)").find(path)
        return when {
            path.endsWith(".json") && method == "PUT" ->
                200 to backend.put(keys(path), JsonParser.parseString(String(raw, Charsets.UTF_8)))
            path.endsWith(".json") && method == "GET" -> 200 to backend.get(keys(path))
            directions != null && method == "GET" ->
                200 to directions(directions.groupValues[1], exchange.requestURI.query.orEmpty())
            method == "POST" && path.substringAfterLast('/') in ENDPOINTS ->
                api(path.substringAfterLast('/'), exchange, raw)
            else -> 404 to mapOf("success" to 0, "message" to "No $method $path here")
        }
    }

    private fun api(endpoint: String, exchange: HttpExchange, raw: ByteArray): Pair<Int, Any?> {
        if (endpoint == "upload_documents") {
            return 200 to backend.uploadDocuments(formParts(exchange.requestHeaders.getFirst("Content-Type"), raw))
        }
        val body = if (raw.isEmpty()) JsonObject() else JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject
        when (endpoint) {
            "driver_login" -> return 200 to backend.login(body)
            "driver-registration" -> return 200 to backend.register(body)
            "user-fcm-update" -> return 200 to backend.fcmUpdate(body)
        }
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val token = auth.removePrefix("Bearer ").trim().takeIf { auth.startsWith("Bearer ") && it.isNotEmpty() }
        val me = backend.driverFor(token) ?: return 401 to mapOf("success" to 0, "message" to
            if (token == null) "Authorization: Bearer <token> is required" else "Unknown or expired token, log in again")
        val driverId = body.get("driver_id")?.takeUnless { it.isJsonNull }?.asString
        if (driverId != null && driverId != me.id.toString()) {
            return 403 to mapOf("success" to 0, "message" to "The token is not driver $driverId's")
        }
        return 200 to when (endpoint) {
            "ride-requests" -> backend.rideRequests(me)
            "single-ride-info" -> backend.rideInfo(body)
            "bids-quote" -> backend.quote(me, body)
            "bids_request" -> backend.openBids(me)
            "bids_request_accepted" -> backend.acceptedBids(me)
            "accept-ride-request" -> backend.accept(me, body)
            "start-ride-request" -> backend.start(me, body)
            "destination-reached", "destination-reached-simple" -> backend.complete(me, body)
            "confirm-payment" -> backend.confirmPayment(me, body)
            else -> backend.driverRides(me)
        }
    }

    private fun keys(path: String) = path.removeSuffix(".json").split('/').filter { it.isNotEmpty() }

    private fun formParts(contentType: String?, raw: ByteArray): List<FormPart> {
        val parts = mutableListOf<FormPart>()
        MultipartReader(raw.toResponseBody(contentType?.toMediaTypeOrNull())).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("""(?:^|;)\s*name="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
                val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                parts += FormPart(name, filename, part.body.readByteArray())
            }
        }
        return parts
    }

    /** A straight route through the given "lng,lat;lng,lat" points, its length the great-circle metres. */
    private fun directions(coordinates: String, query: String): Map<String, Any?> {
        val points = coordinates.split(';').map { it.split(',').let { (lng, lat) -> Point.fromLngLat(lng.toDouble(), lat.toDouble()) } }
        val metres = points.zipWithNext { a, b -> TurfMeasurement.distance(a, b, TurfConstants.UNIT_METRES) }.sum()
        val seconds = metres / DRIVING_SPEED
        val precision = if (query.contains("geometries=polyline6")) 6 else 5
        // The route has empty legs and waypoints, and its geometry joins the given points
        // directly. Mapbox Directions instead follows roads and returns one leg per pair of points
        // and a waypoint per coordinate. Here the profile and every query option but
        // geometries=polyline6 are ignored.
        val route = mapOf(
            "distance" to metres, "duration" to seconds, "weight" to seconds, "weight_name" to "routability",
            "geometry" to PolylineUtils.encode(points, precision), "legs" to emptyList<Any>()
        )
        return mapOf("code" to "Ok", "uuid" to UUID.randomUUID().toString(), "routes" to listOf(route), "waypoints" to emptyList<Any>())
    }

    private companion object {
        const val DRIVING_SPEED = 30 / 3.6 // m/s: 30 km/h through town
        val ENDPOINTS = setOf(
            "driver-registration", "driver_login", "upload_documents", "user-fcm-update", "ride-requests",
            "single-ride-info", "bids-quote", "bids_request", "bids_request_accepted", "accept-ride-request",
            "destination-reached", "destination-reached-simple", "start-ride-request", "confirm-payment", "driver-rides"
        )
    }
}

/** Runs the backend replacement until killed: args are the port (default 8089) and the seed data file. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8089
    val server = args.getOrNull(1)?.let { BackendServer(File(it).readText()) } ?: BackendServer()
    server.start(port)
    println("Backend replacement on ${server.baseUrl}")
    Thread.currentThread().join()
}
