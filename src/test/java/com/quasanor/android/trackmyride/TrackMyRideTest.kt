/*
 * Runs the ride-tracking screen under Robolectric against the test backend. Before each test,
 * setup logs in the seed driver and stores accepted bid ride 7003 as the current ride in shared
 * preferences. Each test then opens MainActivity and navigates to trackMyRide, so the fragment
 * reads that stored ride. Positions reach the screen in three ways: from LocationMonitoringService
 * fed by a simulated GPS reading, from a local broadcast, or from NavigationView.updateLocation.
 * Results are checked in preferences, in the backend's drivers_location record and in ride details
 * read back through the repository. StaticGeocoderShadow gives every Geocoder the same address
 * list and records the thread a lookup ran on.
 */
package com.quasanor.android.trackmyride

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.findNavController
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mapbox.geojson.Point
import com.mapbox.services.android.navigation.ui.v5.NavigationView
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import com.quasanor.android.R
import com.quasanor.android.TestSupport
import com.quasanor.android.TestSupport.app
import com.quasanor.android.TestSupport.waitFor
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.fragments.trackmyride.TrackMyRideFragment
import com.quasanor.android.fragments.trackmyride.TrackMyRideViewModel
import com.quasanor.android.models.login.Userinfo
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.models.ridefare.MODRideDetailsRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.servicecomps.LocationMonitoringService
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.gms.ShadowGooglePlayServicesUtil
import org.robolectric.shadows.gms.common.ShadowGoogleApiAvailability
import java.util.Locale

/** The device's geocoder: one answer for every instance (the view model news up its own). */
@Implements(Geocoder::class)
class StaticGeocoderShadow {
    /**
     * Shared by every Geocoder instance and set per test: setUp empties addresses, and thread
     * keeps the thread of the last lookup so a test can check it was not the main thread.
     */
    companion object { @JvmStatic var addresses: List<Address> = emptyList(); @JvmStatic var thread: Thread? = null }
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        thread = Thread.currentThread()
        // Returns at most maxResults entries; with the empty list from setUp, every lookup finds
        // no address.
        return addresses.take(maxResults)
    }
}

/**
 * Play Services availability and Geocoder are shadowed; playServices() sets the availability code,
 * which setUp makes SUCCESS.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class, ShadowGooglePlayServicesUtil::class, StaticGeocoderShadow::class])
class TrackMyRideTest {
    private lateinit var repo: LimeRepositoryImpl
    private lateinit var user: Userinfo
    private lateinit var ride: RideRequest
    /**
     * A getter, so every access builds a new wrapper on app and reads whatever the fragment or
     * service has written since.
     */
    private val prefs get() = LimeSharedRepositoryImpl(app)
    /**
     * user is assigned in setUp, so this must not be read before setUp has run.
     */
    private val token get() = "Bearer ${user.api_token}"

    @Before
    fun setUp() {
        // Runs before login, the repository and the preferences below, which all start from the
        // state it leaves.
        TestSupport.reset()
        // LocalBroadcastManager keeps the first test's application in a static: start each test with a fresh one
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // The seed driver's api_token feeds token for every repository call in these tests.
        user = TestSupport.loginDriver()
        repo = LimeRepositoryImpl()   // after reset(): it reads lime.base.url when made
        // 7003: a bid ride of the seed driver, accepted at 4500
        val bids = runBlocking { repo.getAcceptedBids(token) }
        // A failed call aborts setup with the result as its message; booking 7003 must be among
        // the accepted bids, or first() throws.
        ride = (bids as? ServiceResult.Success ?: error(bids)).data!!.data.ride_requests.first { it.booking_id == 7003 }
        // The screen and its view model take the current ride from these two preferences; the type
        // "Bid" selects the completion path checked in onlyBidAndOrderRidesComplete.
        prefs.currentRideInformation = Gson().toJson(ride)
        prefs.currentRideType = "Bid"
        StaticGeocoderShadow.addresses = emptyList()
        // Play Services are available and location permissions are granted by default, so only
        // tests that change them reach the refusal paths.
        playServices(ConnectionResult.SUCCESS)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Sets the code that the shadowed GoogleApiAvailability reports, for example SERVICE_MISSING
     * in noPlayServicesShowsToast.
     */
    private fun playServices(code: Int) = Shadow.extract<ShadowGoogleApiAvailability>(GoogleApiAvailability.getInstance())
        .setIsGooglePlayServicesAvailable(code)

    /**
     * Marks a booking as started on the backend for this driver; without it, completion is
     * refused, as arrivalOfRideNotStartedShowsServerRefusal shows.
     */
    private fun start(bookingId: Int) =
        runBlocking { repo.startRideTriggered(token, MODStartRideOnBidRequest(bookingId, user.user_id)) }

    private fun open(): Pair<MainActivity, TrackMyRideFragment> {
        // setup() drives the activity to resumed; the navigation then makes TrackMyRideFragment
        // the nav host's primary fragment.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.trackMyRide)
        waitFor { true }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The cast throws if navigation did not land on TrackMyRideFragment.
        return activity to host.childFragmentManager.primaryNavigationFragment as TrackMyRideFragment
    }

    private fun TrackMyRideFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private val TrackMyRideFragment.navigation get() = requireView().findViewById<NavigationView>(R.id.navigationView)

    /**
     * Reads a booking's current state back from the backend; the cast throws if the call did not
     * succeed.
     */
    private fun rideInfo(bookingId: Int) =
        runBlocking { (repo.getRideDetails(token, MODRideDetailsRequest(bookingId)) as ServiceResult.Success).data!!.data.rideinfo }

    /**
     * A GPS position with 5 m accuracy and both the wall-clock and elapsed-realtime times set, so
     * consumers that require a complete Location accept it.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun showsStoredRide() {
        val (_, fragment) = open()
        // Every value comes from ride 7003 as stored in setUp: the header is the booking id after
        // a #, and the rate is the accepted bid of 4500 after MW.
        assertEquals("#7003", fragment.text(R.id.tv_order_date))
        assertEquals("Date : 10-06-2025", fragment.text(R.id.tv_time))
        assertEquals("Area 18, Lilongwe", fragment.text(R.id.tv_pickup))
        assertEquals("Old Town, Lilongwe", fragment.text(R.id.tv_drop))
        assertEquals("Pickup 1T", fragment.text(R.id.tv_vehicle_number))
        assertEquals("Truck No: LL 4521", fragment.text(R.id.truck_number))
        assertEquals("5.9 KM", fragment.text(R.id.tv_km))
        assertEquals("MW 4500", fragment.text(R.id.tv_trip_rate))
        assertEquals("Grace Mwale", fragment.text(R.id.vehicle_name))
    }

    @Test
    fun routesFromStoredPositionToDestination() {
        // Stored as strings, the form the service writes them in; the route must start from this
        // stored position.
        prefs.currentLat = "-13.9360"
        prefs.currentLng = "33.7700"
        val (_, fragment) = open()
        waitFor { fragment.navigation.route != null }
        val route = fragment.navigation.route!!
        val from = Point.fromLngLat(33.77, -13.936)
        val to = Point.fromLngLat(33.769, -13.989)
        // The directions request runs from the stored position to ride 7003's drop point, in that
        // order.
        assertEquals(listOf(from, to), route.routeOptions()!!.coordinates())
        // Within 1 m of the straight-line distance between the two points: 0.053° of latitude plus
        // 0.001° of longitude comes to about 5.9 km.
        assertEquals(TurfMeasurement.distance(from, to, TurfConstants.UNIT_METRES), route.distance(), 1.0)
    }

    @Test
    fun locationFixIsStoredAndWrittenToDatabase() {
        open()
        // Opening the screen must have started LocationMonitoringService; the same intent is
        // reused to build the service below.
        val intent = shadowOf(app).nextStartedService
        assertEquals(LocationMonitoringService::class.java.name, intent.component!!.className)
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val service = Robolectric.buildService(LocationMonitoringService::class.java, intent).create().startCommand(0, 1)
        locationManager.simulateLocation(fix(-13.95, 33.775))
        // Preferences hold the position as strings, so the comparison is with "-13.95".
        waitFor { prefs.currentLat == "-13.95" }
        assertEquals("33.775", prefs.currentLng)
        val get = Request.Builder().url("${TestSupport.backend.baseUrl}drivers_location/7003.json").build()
        lateinit var saved: String
        // Polls the backend's record for booking 7003 until the body is no longer the JSON literal
        // null, keeping the last body in saved.
        waitFor { OkHttpClient().newCall(get).execute().use { it.body!!.string() }.also { saved = it } != "null" }
        val json = JsonParser.parseString(saved).asJsonObject
        // The record carries the booking and the logged-in driver's id, which is 1 for the seed
        // driver.
        assertEquals(listOf(7003, 1), listOf(json["booking_id"].asInt, json["driver_id"].asInt))
        assertEquals(listOf(-13.95, 33.775), listOf(json["latitude"].asDouble, json["longitude"].asDouble))
        service.destroy()
        // Destroying the service must unregister its GPS listener.
        assertEquals(0, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun leavingTheScreenStopsRelayingLocation() {
        val (activity, _) = open()
        // After leaving the screen, the broadcast below must not reach a receiver the fragment
        // left registered.
        activity.findNavController(R.id.nav_host_fragment).navigateUp()
        waitFor { true }
        // sendBroadcastSync delivers before it returns, so the check below needs no waiting.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(Intent(LocationMonitoringService.ACTION_LOCATION_BROADCAST)
            .putExtra("extra_latitude", "-13.5").putExtra("extra_longitude", "33.5"))
        assertNotEquals("-13.5", prefs.currentLat)
    }

    @Test
    fun noNetworkShowsRetryDialog() {
        // A null active network makes the screen see no connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        open()
        assertEquals(app.getString(R.string.title_alert_no_intenet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // Neither refusal path may start LocationMonitoringService.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun noPlayServicesShowsToast() {
        playServices(ConnectionResult.SERVICE_MISSING)
        open()
        assertEquals("Required play service not installed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun completeButtonFinishesRideAndOpensPayment() {
        start(7003)
        // The reverse lookup during completion returns this address, which the backend then holds
        // as dest_address.
        StaticGeocoderShadow.addresses = listOf(Address(Locale.US).apply { setAddressLine(0, "Old Town Market, Lilongwe") })
        val (activity, fragment) = open()
        // ViewModelProviders.of(fragment) returns the instance already stored for the fragment, so
        // this is the model the screen uses.
        val model = ViewModelProviders.of(fragment)[TrackMyRideViewModel::class.java]
        fragment.requireView().findViewById<TextView>(R.id.btm_complete).performClick()
        waitFor { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.collectPaymentFragment }
        // Once navigation reaches payment, the spinner must be off.
        assertEquals(false, model.spinner.value)
        assertNotSame(Thread.currentThread(), StaticGeocoderShadow.thread) // the address lookup is off the main thread
        // The view model must hold the application, not the activity.
        assertSame(app, TestSupport.contextOf(model))
        // Completion stops LocationMonitoringService.
        assertEquals(LocationMonitoringService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val info = rideInfo(7003)
        // The backend now holds the ride as Completed with the geocoded address.
        assertEquals(listOf("Completed", "Old Town Market, Lilongwe", "5"), listOf(info.ride_status, info.dest_address, info.total_kms))
    }

    @Test
    fun arrivalOfRideNotStartedShowsServerRefusal() {
        val (_, fragment) = open()
        waitFor { fragment.navigation.route != null }
        // This point is within NavigationView.ARRIVAL_METRES of the route's end, so the view
        // reports onNavigationFinished, which sends the completion call.
        fragment.navigation.updateLocation(fix(-13.9890, 33.7690))   // at the destination: onNavigationFinished
        waitFor { ShadowToast.getTextOfLatestToast() == "Ride 7003 is not a started ride of yours" }
        // The ride was not started in this test, so the backend refuses and the ride keeps the
        // status Upcoming.
        assertEquals("Upcoming", rideInfo(7003).ride_status)
    }

    @Test
    fun onlyBidAndOrderRidesComplete() {
        start(7003)
        start(5003)
        // Completes r with a fresh view model under the given ride type; for "Parcel" no result is
        // awaited because none is expected, so null comes back.
        fun complete(type: String, r: RideRequest): Boolean? {
            prefs.currentRideType = type
            val viewModel = TrackMyRideViewModel(app)
            viewModel.completeRide(r)
            waitFor { type == "Parcel" || viewModel.rideCompleted.value != null }
            return viewModel.rideCompleted.value
        }
        assertNull(complete("Parcel", ride))
        // The Parcel attempt sent nothing: ride 7003 is still Started.
        assertEquals("Started", rideInfo(7003).ride_status)
        assertEquals(true, complete("Bid", ride))
        // Booking 5003 was started above and completes under the type "order".
        assertEquals(true, complete("order", ride.copy(booking_id = 5003)))
        assertEquals(listOf("Completed", "Completed"), listOf(rideInfo(7003).ride_status, rideInfo(5003).ride_status))
    }
}
