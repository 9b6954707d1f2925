/*
 * Runs each repository call against the in-process backend. Every test starts by reloading the
 * seed data and logging the seed driver in, so each one sees the same users, rides and bids. The
 * ok and failure helpers unwrap results by casting: ok expects ServiceResult.Success and takes its
 * data, and failure expects ServiceResult.Error and takes its message. A result of the other kind
 * therefore ends the test with a ClassCastException rather than a failed assertion. State changes
 * are checked by reading back through getCurrentRides, getMyBids and the other list calls.
 */
package com.quasanor.android.apprepository

import com.quasanor.android.TestSupport
import com.quasanor.android.models.bidsubmit.MODSubmitBidRequest
import com.quasanor.android.models.completeriderequest.MODRideCompleteRequest
import com.quasanor.android.models.confirmpayment.MODConfirmPaymentRequest
import com.quasanor.android.models.getallrides.MODGetAllRideRequest
import com.quasanor.android.models.login.MODLoginRequest
import com.quasanor.android.models.login.Userinfo
import com.quasanor.android.models.main.MODFcmUpdateRequest
import com.quasanor.android.models.myrides.MODMyRidesRequest
import com.quasanor.android.models.register.MODRegisterRequest
import com.quasanor.android.models.ridefare.MODRideDetailsRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.networkhelper.ServiceResult
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every LimeRepository call through the app's own LimeRepositoryImpl, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class LimeRepositoryImplTest {
    /**
     * Set by setUp from a fresh login, so its api_token differs in every test.
     */
    private lateinit var user: Userinfo
    private lateinit var repo: LimeRepositoryImpl
    /**
     * A getter, so the header is built from whichever user setUp stored last.
     */
    private val bearer get() = "Bearer ${user.api_token}"

    @Before
    fun setUp() {
        // Must run before loginDriver, because it reloads the seed data and points lime.base.url
        // at the sandbox server that the login goes to.
        TestSupport.reset()
        user = TestSupport.loginDriver()
        // Built after the URL settings are in place; errorsComeBackAsServiceResults likewise
        // builds a new repository after changing lime.base.url.
        repo = LimeRepositoryImpl()
    }

    /**
     * runBlocking runs the suspend call on the test thread. A ServiceResult.Error fails the cast,
     * and a Success with null data fails on the !! operator.
     */
    private fun <T> ok(call: suspend () -> ServiceResult<T>): T = (runBlocking { call() } as ServiceResult.Success).data!!

    /**
     * Returns the Error's exception text, the message the app would show.
     */
    private fun failure(call: suspend () -> ServiceResult<*>): String = (runBlocking { call() } as ServiceResult.Error).exception

    /**
     * Maps booking id to status. The seed's open, untaken requests come back with a null status.
     */
    private fun statuses() = ok { repo.getCurrentRides(bearer, MODMyRidesRequest(user.user_id)) }
        .data.ride_requests.associate { it.booking_id to it.status }

    private fun ride(bookingId: Int) = MODStartRideOnBidRequest(bookingId, user.user_id)

    /**
     * The destination is fixed and kms is the distance the fare is computed from, so 6 km gives
     * the 4700 checked below.
     */
    private fun end(bookingId: Int, kms: Int) = MODRideCompleteRequest(bookingId, "", "Capital Hill", -13.96, 33.78, kms)

    @Test
    fun loginGivesAFreshTokenAndRejectsAWrongPassword() {
        // The seed driver is user 1.
        assertEquals(1 to "Chikondi Banda", user.user_id to user.user_name)
        val again = ok { repo.loginDriver(MODLoginRequest(TestSupport.MOBILE, TestSupport.PASSWORD)) }
        // Each login issues a new token, so no test can rely on a fixed one.
        assertNotEquals(user.api_token, again.data!!.api_token)
        // A wrong password still arrives as a Success. The refusal is carried inside it by success
        // 0, a message and null data.
        val wrong = ok { repo.loginDriver(MODLoginRequest(TestSupport.MOBILE, "wrong")) }
        assertEquals(0, wrong.success)
        assertEquals("Invalid mobile number or password", wrong.message)
        assertNull(wrong.data)
    }

    @Test
    fun registerAddsADriverWhoCanLogIn() {
        val registered = ok { repo.registerDriver(MODRegisterRequest("Tiyamike Gondwe", "0880001234", "pw1")) }
        // The new driver is given user id 3 and can then log in with the new mobile and password.
        assertEquals(1 to 3, registered.success to registered.data!!.user_id)
        val login = ok { repo.loginDriver(MODLoginRequest("0880001234", "pw1")) }.data!!
        assertEquals(3 to "Tiyamike Gondwe", login.user_id to login.user_name)
        // Registering the same mobile number again is refused with success 0.
        assertEquals(0, ok { repo.registerDriver(MODRegisterRequest("Again", "0880001234", "x")) }.success)
    }

    @Test
    fun updateFcmStoresTheIdOfAKnownDriver() {
        assertEquals(1, ok { repo.updateFcm(MODFcmUpdateRequest(user.user_id, "fcm-1", "device-1")) }.success)
        // Driver 99 is unknown, so the update is refused. This call leaves out the device id.
        assertEquals(0, ok { repo.updateFcm(MODFcmUpdateRequest(99, "fcm-1")) }.success)
    }

    @Test
    fun uploadDocsStoresTheFieldsAndFilesLeavingOutAMissingFile() {
        val text = { s: String -> s.toRequestBody(MultipartBody.FORM) }
        val licence = MultipartBody.Part.createFormData("license_image", "dl.jpg", ByteArray(42).toRequestBody("image/jpeg".toMediaType()))
        // The first field is the driver id. The two null parts are left out of the request, so the
        // message counts only the licence file.
        val saved = ok { repo.uploadDocs(text("1"), text("DL-2231"), text("01-01-24"), text("01-01-29"), null, null, licence) }
        assertEquals(200, saved.status)
        assertEquals("Saved licence DL-2231 and 1 file(s) for Chikondi Banda", saved.message)
        // An unknown driver id 0 is reported through status 404 rather than through a success
        // flag.
        assertEquals(404, ok { repo.uploadDocs(text("0"), text("DL"), text("a"), text("b"), null, null, null) }.status)
    }

    @Test
    fun currentRidesAreTheDriversAndTheOpenOnes() {
        // The list holds the two unassigned open requests together with this driver's upcoming and
        // completed rides.
        assertEquals(mapOf(5001 to null, 5002 to null, 5003 to "Upcoming", 5004 to "Completed", 5005 to "Completed"), statuses())
    }

    @Test
    fun anAcceptedRideIsUpcomingAndCannotBeAcceptedTwice() {
        assertEquals(1, ok { repo.acceptRideTriggered(bearer, ride(5001)) }.success)
        assertEquals("Upcoming", statuses()[5001])
        val twice = ok { repo.acceptRideTriggered(bearer, ride(5001)) }
        // The second acceptance is refused, and the message names the booking.
        assertEquals(0 to "Ride 5001 is already taken", twice.success to twice.message)
    }

    @Test
    fun aStartedThenCompletedRideIsInDriverRidesWithItsFare() {
        // Starting moves 5003 from Upcoming to Started, which completeRide requires next.
        assertEquals(1, ok { repo.startRideTriggered(bearer, ride(5003)) }.success)
        assertEquals("Started", statuses()[5003])
        val done = ok { repo.completeRide(bearer, end(5003, 6)) }
        assertEquals("4700", done.data.fare_breakdown.ride_amount) // 2000 base + 6 km at 450
        assertEquals("Capital Hill", done.data.rideinfo.dest_address)
        val completed = ok { repo.getDriverRidesDetails(bearer, MODGetAllRideRequest(user.user_id)) }.data.completed_rides
        val ride = completed.single { it.booking_id == 5003 }
        // journey_date is today in dd/MM/yyyy because reset set the device clock to the current
        // time.
        assertEquals("4700" to SimpleDateFormat("dd/MM/yyyy").format(Date()), ride.amount to ride.journey_date)
        assertEquals("Completed", statuses()[5003])
    }

    @Test
    fun anAcceptedBidIsListedAndCompletesSimplyAtTheBidAmount() {
        // single() also checks that the seed holds exactly one accepted bid.
        val accepted = ok { repo.getAcceptedBids(bearer) }.data.ride_requests.single()
        assertEquals(Triple(7003, "4500", "Upcoming"), Triple(accepted.booking_id, accepted.bidamount, accepted.status))
        ok { repo.startRideTriggered(bearer, ride(7003)) }
        // The simple completion charges the bid amount of 4500, whatever the 5 km would otherwise
        // cost.
        val done = ok { repo.completeRideSimple(bearer, end(7003, 5)) }
        assertEquals(1 to "4500", done.success to done.data.fare_breakdown.ride_amount)
        // Once completed, the bid no longer appears in the accepted list.
        assertTrue(ok { repo.getAcceptedBids2(bearer) }.data.ride_requests.isEmpty())
    }

    @Test
    fun aBidShowsInBidsRequest() {
        val before = ok { repo.getMyBids(bearer) }.data.ride_requests
        // Both rides open for bids have a null status before any quote is made.
        assertEquals(listOf(7001 to null, 7002 to null), before.map { it.booking_id to it.status })
        assertEquals("12000", before[0].bidamount)
        assertEquals(1, ok { repo.submitBid(bearer, MODSubmitBidRequest("12500", 7001, user.user_id)) }.success)
        val after = ok { repo.getMyBids(bearer) }.data.ride_requests.associate { it.booking_id to it.status }
        // A quote sets "Quoted <amount>" on that ride only.
        assertEquals(mapOf(7001 to "Quoted 12500", 7002 to null), after)
        // 7003 is already an accepted bid, so a new quote on it is refused.
        assertEquals(0, ok { repo.submitBid(bearer, MODSubmitBidRequest("12500", 7003, user.user_id)) }.success)
    }

    @Test
    fun rideDetailsShowThePaymentOnceConfirmed() {
        val before = ok { repo.getRideDetails(bearer, MODRideDetailsRequest(5005)) }.data
        // The seed's completed ride 5005 starts out Unpaid.
        assertEquals(Triple("11000", "Unpaid", "Grace Mwale"), Triple(before.rideinfo.amount, before.fare_breakdown.payment_mode, before.user_details.user_name))
        assertEquals("Chikondi Banda", before.driver_details.driver_name)
        val paid = ok { repo.confirmPayment(bearer, MODConfirmPaymentRequest(5005)) }
        // Confirming the payment sets payment_status 1, and the next read of the details shows
        // Cash.
        assertEquals(1 to 1, paid.success to paid.data.payment_status)
        assertEquals("Cash", ok { repo.getRideDetails(bearer, MODRideDetailsRequest(5005)) }.data.fare_breakdown.payment_mode)
    }

    @Test
    fun driverRidesListTheCompletedRidesWithAmountsAndDates() {
        val rides = ok { repo.getDriverRidesDetails(bearer, MODGetAllRideRequest(user.user_id)) }
        // The seed's completed rides carry fixed dates, so this holds on any day.
        assertEquals(listOf("5150" to "02/06/2025", "11000" to "04/06/2025"), rides.data.completed_rides.map { it.amount to it.journey_date })
        assertEquals(2, rides.data.upcoming_rides.size)
        // Compares the two whole responses with equals.
        assertEquals(rides, ok { repo.getDriverRidesDetails2(bearer, MODGetAllRideRequest(user.user_id)) })
    }

    @Test
    fun errorsComeBackAsServiceResults() {
        // Missing or unknown tokens come back as ServiceResult.Error carrying the server's text.
        // Refusals inside a valid session come back as Success with success 0.
        assertEquals("Authorization: Bearer <token> is required", failure { repo.getMyBids("") })
        assertEquals("Unknown or expired token, log in again", failure { repo.getCurrentRides("Bearer bogus", MODMyRidesRequest(1)) })
        val unknown = ok { repo.acceptRideTriggered(bearer, ride(9999)) }
        assertEquals(0 to "No ride with booking id 9999", unknown.success to unknown.message)
        assertEquals(0, ok { repo.getRideDetails(bearer, MODRideDetailsRequest(9999)) }.success)
        // Nothing listens on this port, so the call fails at connection. The repository still
        // returns an Error with a non-empty message instead of throwing. The next setUp's reset
        // restores the property.
        System.setProperty("lime.base.url", "http://127.0.0.1:9/") // nothing listens there
        assertTrue(failure { LimeRepositoryImpl().acceptRideTriggered(bearer, ride(5001)) }.isNotEmpty())
    }
}
