// Stand-in for the app's backend server, which can't be had here: the state of its replacement.
// Drivers, riders, rides, bids, uploaded documents, payments and the Firebase-style JSON tree are
// loaded from the seed data file, changed by each call, and every answer is computed from them.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Keeps the replacement's state in memory and moves each ride through its states. A plain order
 * with null status becomes Upcoming when a driver accepts it and Started on start; starting it
 * again changes nothing. It then becomes Completed with its fare: the accepted bid if there is
 * one, else base fare plus per-km times kilometres, with extra charges added either way. Payment
 * can be confirmed only once the ride is completed. Bidding rides take one quote per driver, and a
 * new quote replaces that driver's old one. Login and registration issue a fresh random token
 * mapped to the driver id, held only in memory, and this class itself takes no locks.
 */
class Fare(var base_fare: Int = 0, var per_km: Int = 0, var extra_charges: Int = 0)

class Driver(
    var id: Int = 0, var name: String = "", var mobile: String = "", var password: String = "",
    var vehicle_name: String = "", var vehicle_number: String = "", var profile_pic: String = "",
    var ratings: Double = 0.0, var fcm_id: String? = null, var device_token: String? = null,
    var documents: Map<String, Any?>? = null
)

class Rider(var id: Int = 0, var name: String = "", var mobile: String = "", var profile_pic: String = "")

class Bid(var driver_id: Int = 0, var amount: Int = 0, var accepted: Boolean = false)

class Review(var ratings: String = "", var review_text: String = "", var date: String = "")

/** A booking: a plain order when bidamount is null, else let by bidding (bidamount is the customer's offer). */
class Ride(
    var booking_id: Int = 0, var rider_id: Int = 0, var driver_id: Int? = null, var status: String? = null,
    var book_date: String = "", var book_time: String = "",
    var source_address: String = "", var lattitude: Double = 0.0, var longitude: Double = 0.0,
    var dest_address: String = "", var dest_lattitude: Double = 0.0, var dest_longitude: Double = 0.0,
    var distance: Double = 0.0, var totalprice: Int = 0, var vehicle_name: String = "", var weight: String = "",
    var bidamount: Int? = null, var bids: MutableList<Bid> = mutableListOf(),
    var ridestart_timestamp: String = "", var dest_timestamp: String = "", var driving_time: String = "",
    var total_kms: String = "", var amount: Int? = null, var journey_date: String = "", var journey_time: String = "",
    var paid: Boolean = false, var review: Review? = null, @Transient var startedAt: LocalDateTime? = null
)

class Seed(
    var fare: Fare = Fare(), var drivers: MutableList<Driver> = mutableListOf(),
    var riders: MutableList<Rider> = mutableListOf(), var rides: MutableList<Ride> = mutableListOf()
)

/** One part of a multipart form: a text field when filename is null, else a file. */
class FormPart(val name: String, val filename: String?, val body: ByteArray)

class Backend(seedJson: String) {
    private val seed: Seed = Gson().fromJson(seedJson, Seed::class.java)
    private val tokens = mutableMapOf<String, Int>()
    private var tree: JsonElement = JsonNull.INSTANCE

    fun driverFor(token: String?): Driver? = tokens[token]?.let { id -> seed.drivers.find { it.id == id } }

    fun login(b: JsonObject): Map<String, Any?> {
        val d = seed.drivers.find { it.mobile == b.str("mobile")?.trim() && it.password == b.str("password") }
            ?: return fail("Invalid mobile number or password")
        return ok("Welcome back, ${d.name}", userinfo(d))
    }

    fun register(b: JsonObject): Map<String, Any?> {
        val (name, mobile, password) = listOf("name", "mobile", "password").map { b.str(it).orEmpty().trim() }
        if (name.isEmpty() || mobile.isEmpty() || password.isEmpty()) return fail("name, mobile and password are required")
        if (seed.drivers.any { it.mobile == mobile }) return fail("Mobile number $mobile is already registered")
        val d = Driver((seed.drivers.maxOfOrNull { it.id } ?: 0) + 1, name, mobile, password)
        seed.drivers += d
        return ok("Registered ${d.name}", userinfo(d))
    }

    private fun userinfo(d: Driver): Map<String, Any?> {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = d.id
        return mapOf("api_token" to token, "user_id" to d.id, "user_name" to d.name)
    }

    fun fcmUpdate(b: JsonObject): Map<String, Any?> {
        val d = seed.drivers.find { it.id == b.int("user_id") } ?: return fail("No driver with id ${b.str("user_id")}")
        d.fcm_id = b.str("fcm_id")
        d.device_token = b.str("device_token")
        return ok("FCM id of ${d.name} updated")
    }

    fun uploadDocuments(parts: List<FormPart>): Map<String, Any?> {
        val text = parts.filter { it.filename == null }.associate { it.name to String(it.body, Charsets.UTF_8).trim() }
        val d = seed.drivers.find { it.id == text["id"]?.toIntOrNull() }
            ?: return mapOf("status" to 404, "message" to "No driver with id ${text["id"]}")
        val missing = listOf("license_number", "start_date", "exp_date").filter { text[it].isNullOrEmpty() }
        if (missing.isNotEmpty()) return mapOf("status" to 422, "message" to "Missing ${missing.joinToString()}")
        val files = parts.filter { it.filename != null }
            .map { mapOf("field" to it.name, "filename" to it.filename, "size" to it.body.size) }
        d.documents = text - "id" + ("files" to files)
        return mapOf("status" to 200, "message" to "Saved licence ${text["license_number"]} and ${files.size} file(s) for ${d.name}")
    }

    fun rideRequests(me: Driver): Map<String, Any?> {
        val rides = seed.rides.filter { it.bidamount == null && (it.driver_id == me.id || it.driver_id == null && it.status == null) }
        return ok("Rides: ${rides.size}", mapOf("ride_requests" to rides.map { rideJson(it, it.status) }))
    }

    /** Rides open for bids; status stays null until this driver has quoted. */
    fun openBids(me: Driver): Map<String, Any?> {
        val rides = seed.rides.filter { it.bidamount != null && it.driver_id == null && it.status == null }
        return ok("Open for bids: ${rides.size}", mapOf("ride_requests" to rides.map { r ->
            rideJson(r, r.bids.find { it.driver_id == me.id }?.let { "Quoted ${it.amount}" })
        }))
    }

    fun acceptedBids(me: Driver): Map<String, Any?> {
        val rides = seed.rides.filter { r -> r.status != COMPLETED && r.bids.any { it.accepted && it.driver_id == me.id } }
        return ok("Accepted bids: ${rides.size}", mapOf("ride_requests" to rides.map { rideJson(it, it.status) }))
    }

    fun quote(me: Driver, b: JsonObject): Map<String, Any?> {
        val r = ride(b) ?: return unknown(b)
        if (r.bidamount == null || r.driver_id != null) return fail("Ride ${r.booking_id} is not open for bids")
        val amount = b.str("bid_amount")?.trim()?.toDoubleOrNull()?.roundToInt()?.takeIf { it > 0 }
            ?: return fail("The bid amount must be a positive number")
        r.bids.removeAll { it.driver_id == me.id }
        r.bids += Bid(me.id, amount)
        return ok("Quoted $amount for ride ${r.booking_id}")
    }

    fun accept(me: Driver, b: JsonObject): Map<String, Any?> {
        val r = ride(b) ?: return unknown(b)
        if (r.bidamount != null) return fail("Ride ${r.booking_id} is let by bidding")
        if (r.driver_id != null || r.status != null) return fail("Ride ${r.booking_id} is already taken")
        r.driver_id = me.id
        r.status = UPCOMING
        return ok("Ride ${r.booking_id} accepted")
    }

    fun start(me: Driver, b: JsonObject): Map<String, Any?> {
        val r = ride(b) ?: return unknown(b)
        if (r.driver_id != me.id || r.status != UPCOMING && r.status != STARTED) {
            return fail("Ride ${r.booking_id} is not an upcoming ride of yours")
        }
        if (r.status == UPCOMING) {
            r.startedAt = LocalDateTime.now()
            r.ridestart_timestamp = r.startedAt!!.format(TIMESTAMP)
            r.status = STARTED
        }
        return ok("Ride ${r.booking_id} started")
    }

    /** Ends a started ride at the given point after total_kms and charges its fare. */
    fun complete(me: Driver, b: JsonObject): Map<String, Any?> {
        val r = ride(b) ?: return unknown(b)
        if (r.driver_id != me.id || r.status != STARTED) return fail("Ride ${r.booking_id} is not a started ride of yours")
        val kms = b.int("total_kms")?.takeIf { it >= 0 } ?: return fail("total_kms must be a whole number of km")
        b.str("end_address")?.takeIf { it.isNotBlank() }?.let { r.dest_address = it.trim() }
        b.double("end_lat")?.let { r.dest_lattitude = it }
        b.double("end_long")?.let { r.dest_longitude = it }
        val end = LocalDateTime.now()
        r.total_kms = kms.toString()
        r.amount = (acceptedBid(r) ?: seed.fare.base_fare + seed.fare.per_km * kms) + seed.fare.extra_charges
        r.dest_timestamp = end.format(TIMESTAMP)
        r.journey_date = end.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        r.journey_time = r.ridestart_timestamp.substringAfter(' ')
        r.driving_time = b.str("driving_time")?.takeIf { it.isNotBlank() }
            ?: r.startedAt?.let { "${Duration.between(it, end).toMinutes()} min" }.orEmpty()
        r.status = COMPLETED
        return ok("Ride ${r.booking_id} completed, fare ${r.amount}", details(r))
    }

    fun confirmPayment(me: Driver, b: JsonObject): Map<String, Any?> {
        val r = ride(b) ?: return unknown(b)
        if (r.driver_id != me.id || r.status != COMPLETED) return fail("Ride ${r.booking_id} is not a completed ride of yours")
        val message = if (r.paid) "Payment for ride ${r.booking_id} was already received" else "Received ${r.amount} for ride ${r.booking_id}"
        r.paid = true
        return ok(message, mapOf("booking_id" to r.booking_id, "payment_mode" to "Cash", "payment_status" to 1))
    }

    fun rideInfo(b: JsonObject): Map<String, Any?> {
        val r = ride(b) ?: return unknown(b)
        return ok("Ride ${r.booking_id}", details(r))
    }

    fun driverRides(me: Driver): Map<String, Any?> {
        val mine = seed.rides.filter { it.driver_id == me.id }
        val completed = mine.filter { it.status == COMPLETED }.map { r ->
            mapOf(
                "amount" to r.amount.toString(), "book_date" to r.book_date, "book_time" to r.book_time,
                "booking_id" to r.booking_id, "dest_address" to r.dest_address, "dest_time" to r.dest_timestamp.substringAfter(' '),
                "driving_time" to r.driving_time, "journey_date" to r.journey_date, "journey_time" to r.journey_time,
                "ride_status" to r.status, "source_address" to r.source_address,
                "source_time" to r.ridestart_timestamp.substringAfter(' '), "total_kms" to r.total_kms
            )
        }
        return ok("Completed rides: ${completed.size}", mapOf(
            "completed_rides" to completed,
            "upcoming_rides" to mine.filter { it.status == UPCOMING || it.status == STARTED }.map { rideJson(it, it.status) },
            "cancelled_rides" to mine.filter { it.status == CANCELLED }.map { rideJson(it, it.status) }
        ))
    }

    /** Firebase REST form: PUT stores the value at the path (null removes it), GET reads it back. */
    fun put(path: List<String>, value: JsonElement): JsonElement {
        if (path.isEmpty()) tree = value else {
            if (!tree.isJsonObject) tree = JsonObject()
            var node = tree.asJsonObject
            for (key in path.dropLast(1)) {
                node = node.get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { node.add(key, it) }
            }
            // Removing a node's last child leaves an empty object behind, which GET then returns
            // as {}. A PUT of {} also stores an empty object. The Firebase Realtime Database keeps
            // no empty nodes: in both cases it deletes the node and answers null.
            if (value.isJsonNull) node.remove(path.last()) else node.add(path.last(), value)
        }
        return value
    }

    fun get(path: List<String>): JsonElement =
        path.fold<String, JsonElement?>(tree) { node, key -> node?.takeIf { it.isJsonObject }?.asJsonObject?.get(key) } ?: JsonNull.INSTANCE

    private fun ride(b: JsonObject) = seed.rides.find { it.booking_id == b.int("booking_id") }

    private fun unknown(b: JsonObject) = fail("No ride with booking id ${b.str("booking_id")}")

    private fun acceptedBid(r: Ride) = r.bids.find { it.accepted }?.amount

    private fun rider(r: Ride) = seed.riders.find { it.id == r.rider_id } ?: Rider(r.rider_id)

    private fun driver(r: Ride) = seed.drivers.find { it.id == r.driver_id }

    private fun rideJson(r: Ride, status: String?) = mapOf(
        "booking_id" to r.booking_id, "book_date" to r.book_date, "book_time" to r.book_time,
        "journey_date" to r.journey_date, "journey_time" to r.journey_time, "user_name" to rider(r).name,
        "source_address" to r.source_address, "lattitude" to r.lattitude, "longitude" to r.longitude,
        "dest_address" to r.dest_address, "dest_lattitude" to r.dest_lattitude, "dest_longitude" to r.dest_longitude,
        "distance" to r.distance, "totalprice" to r.totalprice, "bidamount" to (acceptedBid(r) ?: r.bidamount),
        "vehicle_name" to r.vehicle_name, "vehicle_number" to driver(r)?.vehicle_number.orEmpty(),
        "weight" to r.weight, "status" to status
    )

    /** Fare breakdown, ride info, review, user and driver details of a ride. */
    private fun details(r: Ride): Map<String, Any?> {
        val rider = rider(r)
        val driver = driver(r)
        val review = r.review ?: Review()
        return mapOf(
            "fare_breakdown" to mapOf(
                "base_fare" to (acceptedBid(r) ?: seed.fare.base_fare).toString(), "extra_charges" to seed.fare.extra_charges,
                "ride_amount" to r.amount?.toString().orEmpty(), "payment_mode" to if (r.paid) "Cash" else "Unpaid"
            ),
            "ride_review" to mapOf(
                "date" to review.date, "ratings" to review.ratings, "review_text" to review.review_text, "user_id" to rider.id.toString()
            ),
            "rideinfo" to mapOf(
                "amount" to r.amount?.toString().orEmpty(), "book_timestamp" to "${r.book_date} ${r.book_time}",
                "booking_id" to r.booking_id, "dest_address" to r.dest_address, "dest_timestamp" to r.dest_timestamp,
                "driving_time" to r.driving_time, "journey_date" to r.journey_date, "journey_time" to r.journey_time,
                "ride_status" to r.status.orEmpty(), "ridestart_timestamp" to r.ridestart_timestamp,
                "source_address" to r.source_address, "source_timestamp" to r.ridestart_timestamp, "total_kms" to r.total_kms
            ),
            "user_details" to mapOf(
                "mobno" to rider.mobile, "profile_pic" to rider.profile_pic, "user_id" to rider.id, "user_name" to rider.name
            ),
            "driver_details" to mapOf(
                "driver_id" to (driver?.id ?: 0), "driver_name" to driver?.name.orEmpty(),
                "profile_pic" to driver?.profile_pic.orEmpty(), "ratings" to (driver?.ratings ?: 0.0)
            )
        )
    }

    private companion object {
        const val UPCOMING = "Upcoming"
        const val STARTED = "Started"
        const val COMPLETED = "Completed"
        const val CANCELLED = "Cancelled"
        // The shape the screens parse: a 24-hour time.
        val TIMESTAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun ok(message: String, data: Any? = null) = mapOf("success" to 1, "message" to message, "data" to data)
        fun fail(message: String) = mapOf("success" to 0, "message" to message)
    }
}

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

private fun JsonObject.double(key: String): Double? = str(key)?.trim()?.toDoubleOrNull()

private fun JsonObject.int(key: String): Int? = double(key)?.toInt()
