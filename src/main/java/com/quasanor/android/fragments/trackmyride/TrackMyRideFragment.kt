/*
 * Shows the ride currently stored in shared preferences, drives turn-by-turn navigation from the
 * last stored driver position to the ride's destination, and lets the ride be completed. On view
 * creation the stored ride JSON is parsed and drawn, which also initializes the NavigationView;
 * its ready callback fetches a driving route, and the first route starts navigation with this
 * fragment as listener. A local broadcast receiver stores each position from
 * LocationMonitoringService in shared preferences and sends it to Firebase for the ride's booking.
 * Each resume checks Play Services, connectivity and location permissions before starting that
 * service. Completing the ride, by button or on arrival, goes through the view model, whose
 * rideCompleted signal stops navigation and the service.
 */
package com.quasanor.android.fragments.trackmyride

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.firebasedatabase.repository.LimeFireBaseRepositoryImpl
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.servicecomps.LocationMonitoringService
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.robotobutton.RobotoButton
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils
import com.mapbox.api.directions.v5.DirectionsCriteria
import com.mapbox.api.directions.v5.models.DirectionsResponse
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.services.android.navigation.ui.v5.NavigationView
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions
import com.mapbox.services.android.navigation.ui.v5.OnNavigationReadyCallback
import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackMyRideFragment : BaseFragment(), OnNavigationReadyCallback, NavigationListener, ProgressChangeListener {

    /**
     * Request code passed with the location permission request, so the result callback can match
     * it.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    private var navigationView: NavigationView? = null
    private var sourcePoint: Point? = null
    private var endPoint: Point? = null
    private var rideDetails: RideRequest? = null
    /**
     * Last stored driver position, copied from shared preferences in drawRideDetails; it becomes
     * the route origin and the initial camera target.
     */
    private var user_latitude = 0.0
    private var user_longitude = 0.0

    private val layoutResourceId = R.layout.fragment_track_my_ride

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    /**
     * A custom factory is needed because TrackMyRideViewModel takes a Context (the application's,
     * which outlives the activity). Being lazy, it is first built in onViewCreated, when
     * requireContext is valid.
     */
    private val viewModel: TrackMyRideViewModel by lazy {

        ViewModelProviders.of(this, object : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return TrackMyRideViewModel(requireContext().applicationContext) as T
            }
        }).get(TrackMyRideViewModel::class.java)
    }
    private var placesClient: PlacesClient? = null
    private var locationReceiver: BroadcastReceiver? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigationView = view.findViewById(R.id.navigationView)
        navigationView?.onCreate(savedInstanceState)
        // Reading viewModel here is its first use, so the lazy factory builds it at this point.
        configureNavigationListener(viewModel.navigationLiveDataField)
        // Observed with viewLifecycleOwner, so service errors stop being shown once the view is
        // destroyed.
        viewModel.serviceException.observe(viewLifecycleOwner, Observer { LimeUtils.showServiceError(it, requireContext()) })
        // Places may only be initialized once per process, so the check keeps a second visit to
        // this fragment from initializing it again.
        if (!Places.isInitialized()) {
            Places.initialize(requireContext(), getString(R.string.api_key))
        }
        placesClient = Places.createClient(requireContext())
        configureUI(view, savedInstanceState)
    }

    private fun configureUI(view: View, savedInstanceState: Bundle?) {
        (activity as MainActivity).apply {
            setTitle(getString(R.string.current_ride))
            setBackButtonVisibility(View.VISIBLE)
            setMenuVisibility(View.GONE)

            requireContext().let { context ->
                var limeSp = LimeSharedRepositoryImpl(context)
                // The current ride is stored as a JSON string; when it is null nothing is drawn,
                // and because drawRideDetails is the only caller of navigationView.initialize, no
                // route is fetched either.
                var rideData = limeSp.currentRideInformation

                if (rideData != null) {
                    rideDetails = Gson().fromJson(rideData, RideRequest::class.java)
                    drawRideDetails(rideDetails)
                }

                // Registered whether or not a ride was found; the receiver captures this
                // rideDetails value at registration time.
                getCurrentLocation(rideDetails)

                // When the view model reports completion, navigation and the location service are
                // stopped before moving to the dashboard; if either stop call throws, the
                // exception is only printed and navigateToDashBoard is skipped.
                viewModel.rideCompleted.observe(this@TrackMyRideFragment.viewLifecycleOwner,
                    Observer { hasCompleted ->
                        if(hasCompleted){
                            try {
                                navigationView?.stopNavigation()
                                this@TrackMyRideFragment.context?.stopService(Intent(requireContext(),LocationMonitoringService::class.java))
                                viewModel.navigateToDashBoard()
                            } catch (e: Exception){
                                e.printStackTrace()
                            }

                        }
                    })
            }
        }
    }

    private fun getCurrentLocation(rideDetails: RideRequest?) {

        // The receiver is kept in locationReceiver so onDestroyView can unregister the same
        // instance.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                val limeSp = LimeSharedRepositoryImpl(context)
                val latitude = intent.getStringExtra(LocationMonitoringService.EXTRA_LATITUDE) ?: (-13.96692).toString()
                val longitude = intent.getStringExtra(LocationMonitoringService.EXTRA_LONGITUDE) ?: 33.78725.toString()

                // Storing the latest position here is what drawRideDetails later reads as the
                // route origin on the next view creation.
                limeSp.currentLat = latitude
                limeSp.currentLng = longitude

                // Each broadcast writes one position to Firebase, keyed by the ride's booking_id,
                // or 0 when no ride was loaded, and the logged-in user's id.
                LimeFireBaseRepositoryImpl().saveDriverCurrentLocation(
                    rideDetails?.booking_id ?: 0,
                    latitude.toDouble(), longitude.toDouble(), limeSp.loggedInUser.user_id)

            }
        }.also { locationReceiver = it }, IntentFilter(LocationMonitoringService.ACTION_LOCATION_BROADCAST))
    }

    // The receiver lives as long as the view that registered it.
    override fun onDestroyView() {
        locationReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        super.onDestroyView()
    }

    /**
     * Fills the ride card, then sets the origin and destination points and initializes the
     * NavigationView, which leads to onNavigationReady and fetchRoute.
     */
    private fun drawRideDetails(rideDetails: RideRequest?) {
        rideDetails?.let { data ->
            requireView().findViewById<RobotoTextView>(R.id.tv_order_date)
                .setText("#${data.booking_id}")
            // book_date is reformatted from the yyyy-MM-dd pattern into dd-MM-yyyy for display.
            requireView().findViewById<RobotoTextView>(R.id.tv_time).setText(
                "Date : ${
                    LimeUtils.getFormattedDate(data.book_date, "yyyy-MM-dd", "dd-MM-yyyy")
                }"
            )

            requireContext().let { context ->
                LimeUtils.setImageUsingPicassoWithPlaceHolder(
                    context,
                    requireView().findViewById<CircleImageView>(R.id.img_user_image),
                    "http://images.example/uploads/", R.mipmap.ic_launcher
                )
            }

            requireView().findViewById<RobotoTextView>(R.id.tv_pickup)
                .setText(data.source_address)
            requireView().findViewById<RobotoTextView>(R.id.tv_drop)
                .setText(data.dest_address)
            requireView().findViewById<RobotoTextView>(R.id.tv_vehicle_number)
                .setText(data.vehicle_name)
            requireView().findViewById<RobotoTextView>(R.id.truck_number).setText(
                "${requireContext().getString(R.string.truck)} ${data.vehicle_number}"
            )
            // Shows the time at which the card was drawn, not a value taken from the ride.
            requireView().findViewById<RobotoTextView>(R.id.tv_reached_time)
                .setText(LimeUtils.getCurrentDateTime())
            requireView().findViewById<RobotoTextView>(R.id.tv_km)
                .setText("${data.distance} KM")
            // Shows bidamount when it is non-null, otherwise totalprice; for example, a null
            // bidamount and totalprice 5000 display the mw string followed by 5000.
            requireView().findViewById<RobotoTextView>(R.id.tv_trip_rate).setText(
                "${requireContext().getString(R.string.mw)} ${if (data.bidamount != null) data.bidamount else data.totalprice}"
            )
            requireView().findViewById<RobotoTextView>(R.id.vehicle_name)
                .setText(data.user_name)

            val limeSp = LimeSharedRepositoryImpl(requireContext())
            // Falls back to the same fixed coordinates as the receiver when no position has been
            // stored yet.
            user_latitude = if (limeSp.currentLat != null) limeSp.currentLat!!.toDouble() else -13.966920
            user_longitude = if (limeSp.currentLng != null) limeSp.currentLng!!.toDouble() else 33.78725

            // Point.fromLngLat takes longitude first, while LatLng below takes latitude first;
            // swapping either order moves the point.
            sourcePoint =
                Point.fromLngLat(user_longitude, user_latitude)
            // The destination comes from the ride's string coordinates, so they must parse as
            // doubles.
            endPoint =
                Point.fromLngLat(data.dest_longitude.toDouble(), data.dest_lattitude.toDouble())

            val position: CameraPosition = CameraPosition.Builder()
                .target(LatLng(user_latitude, user_longitude))
                .zoom(16.0)
                .build()

            // Centers the camera on the stored position at zoom 16 and registers this fragment for
            // onNavigationReady; sourcePoint and endPoint are set just above, which the non-null
            // assertions in fetchRoute depend on.
            navigationView?.initialize(this, position)

            // The button passes the fragment's rideDetails field, the same value
            // onNavigationFinished uses, so both completion paths send the same ride.
            requireView().findViewById<RobotoButton>(R.id.btm_complete).setOnClickListener {
                viewModel.completeRide(this.rideDetails)
            }
        }
    }

    /**
     * NavigationView needs each host lifecycle event forwarded to it, so onStart, onResume,
     * onLowMemory, onSaveInstanceState, onPause, onStop and onDestroy each pass theirs on.
     */
    override fun onStart() {
        super.onStart()
        navigationView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        navigationView?.onResume()
        // Runs on every resume, so the Play Services, connectivity and permission checks repeat
        // each time the screen returns to the foreground and can start the location service again.
        checkPlayServices()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        navigationView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        navigationView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * The NavigationView is restored only when there is saved state; on a first launch the bundle
     * is null.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            navigationView?.onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onPause() {
        super.onPause()
        navigationView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        navigationView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        navigationView?.onDestroy()
    }

    //---------- Navigation Listeners ----------------//

    override fun onNavigationReady(isRunning: Boolean) {
        Log.d("LOG_TAG", "NavigationStatus: $isRunning")
        // Fetches a route each time the view reports ready, whatever isRunning holds.
        fetchRoute()
    }

    override fun onNavigationFinished() {
        // Arriving at the destination completes the ride through the same view model call as the
        // Complete button.
        viewModel.completeRide(rideDetails)
    }

    override fun onNavigationRunning() {
        Log.d("LOG_TAG", "Nav running")
    }

    override fun onCancelNavigation() {
        Log.d("LOG_TAG", "Navigation cancelled")
    }

    override fun onProgressChange(location: Location?, routeProgress: RouteProgress?) {

    }

    private fun fetchRoute() {
        // Builds a metric, English driving-directions request from the stored driver position to
        // the ride's destination with the Mapbox token from resources.
        val builder = NavigationRoute.builder(requireContext())
            .accessToken(getString(R.string.mapbox_token))
            .origin(sourcePoint!!)
            .destination(endPoint!!)
            .alternatives(true)
            .profile(DirectionsCriteria.PROFILE_DRIVING)
            .language(Locale.ENGLISH)
            .voiceUnits(DirectionsCriteria.METRIC)
            .build()
        builder.getRoute(object : Callback<DirectionsResponse?> {
            override fun onResponse(
                call: Call<DirectionsResponse?>,
                response: Response<DirectionsResponse?>
            ) {
                if (response.isSuccessful) {
                    // Alternatives are requested, but only the first returned route is navigated;
                    // an empty or missing route list starts nothing.
                    val route = response.body()?.routes()
                    if (route != null && route.isNotEmpty()) {
                        val directionsRoute = route[0]
                        startNavigation(directionsRoute)
                    }
                } else {
                    Log.e(
                        "LOG_TAG",
                        "Response = " + response.message()
                    )
                }
            }

            override fun onFailure(
                call: Call<DirectionsResponse?>,
                t: Throwable
            ) {
            }
        })
    }

    private fun startNavigation(directionsRoute: DirectionsRoute) {
        // Simulation is off, so progress follows the device's real location, and this fragment
        // receives navigation and progress events.
        val navViewOptions = NavigationViewOptions.builder()
            .directionsRoute(directionsRoute)
            .shouldSimulateRoute(false)
            .navigationListener(this)
            .progressChangeListener(this)
            .build()

        navigationView?.startNavigation(navViewOptions)
    }

    /**
     * Returns false for any status other than SUCCESS; the Play Services error dialog is shown
     * only when the user can resolve the problem, with 2404 as its request code.
     */
    private fun isGooglePlayServicesAvailable(): Boolean {
        val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val status: Int = googleApiAvailability.isGooglePlayServicesAvailable(requireContext())
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(requireActivity(), status, 2404)?.show()
            }
            return false
        }
        return true
    }

    private fun checkPlayServices() {
        // check for google play services
        if (isGooglePlayServicesAvailable()) {

            checkInternetAndPermissions(null)
        } else {
            Toast.makeText(requireContext(), "Required play service not installed", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns false only when there is no connected network; once online it returns true even if
     * permissions were only requested, not yet granted.
     */
    private fun checkInternetAndPermissions(dialog: DialogInterface?): Boolean {

        // check for internet
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = manager.activeNetworkInfo
        // Without a connected active network a new alert is shown each time, so an offline resume
        // shows one dialog per check.
        if (activeNetwork == null || !activeNetwork.isConnected) {
            promptInternetConnect()
            return false
        }
        // The refresh dialog that triggered this check is dismissed only after connectivity is
        // confirmed.
        dialog?.dismiss()

        // check for location permission
        if (!checkLocationPermissions()) {
            requestLocationPermissions()
        } else {
            startLocationService()
        }

        return true
    }

    private fun promptInternetConnect() {

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.title_alert_no_intenet)
        builder.setMessage(R.string.msg_alert_no_internet)

        val btn_label = getString(R.string.btn_label_refresh)
        // Refresh re-runs the whole check with this dialog; still offline, it opens another alert.
        builder.setPositiveButton(btn_label,
            DialogInterface.OnClickListener { dialog, id ->
                if (checkInternetAndPermissions(dialog)) {
                    if (!checkLocationPermissions()) {
                        requestLocationPermissions()
                    } else if (checkLocationPermissions()) {
                        startLocationService()
                    }
                }
            })
        val dialog = builder.create()
        dialog.show()
    }

    private fun startLocationService() {
        // Starting a service that is already running delivers another start command to the same
        // instance instead of creating a second one.
        requireContext().startService(
            Intent(
                requireContext(),
                LocationMonitoringService::class.java
            )
        )
    }

    /**
     * Both fine and coarse location must be granted; holding only coarse counts as not granted and
     * leads to a new request.
     */
    private fun checkLocationPermissions(): Boolean {
        val fineLocationState = ActivityCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val coarseLocationState = ActivityCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        return fineLocationState == PackageManager.PERMISSION_GRANTED && coarseLocationState == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Always asks for fine and coarse location together under REQUEST_PERMISSIONS_REQUEST_CODE,
     * whatever the rationale flags hold.
     */
    private fun requestLocationPermissions() {

        val shouldExplainFineLocation = ActivityCompat.shouldShowRequestPermissionRationale(
            requireActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val shouldExplainCoarseLocation = ActivityCompat.shouldShowRequestPermissionRationale(
            requireActivity(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Both branches request the same permissions
        if (shouldExplainFineLocation || shouldExplainCoarseLocation) {

            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                REQUEST_PERMISSIONS_REQUEST_CODE
            )

        } else {

            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                REQUEST_PERMISSIONS_REQUEST_CODE
            )
        }
    }
}
