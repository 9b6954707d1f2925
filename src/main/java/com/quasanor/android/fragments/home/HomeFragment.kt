/*
 * Shows a home dashboard with a map centred on a stored position, two coloured amount lines, and
 * tiles that lead to other screens. onViewCreated sets everything up in order: HomeViewModel
 * navigation, an async map request, the Places client, click handlers and LiveData observers for
 * the amounts. The map arrives later through onMapReady, which styles it and moves the camera to
 * the stored position or to fixed fallback coordinates. The current-location button repeats those
 * steps, and onResume asks the view model for the earned amount each time the screen returns.
 */
package com.quasanor.android.fragments.home

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.quasanor.android.R
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.utils.LimeUtils
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : BaseFragment(), OnMapReadyCallback {

    override fun getLayoutResourceId() = R.layout.fragment_home
    // Set only in onMapReady, so any other use must first check ::mMap.isInitialized, as
    // getCurrentLocation does.
    private lateinit var mMap: GoogleMap
    // Assigned on each onViewCreated, after the Places SDK has been initialised, which
    // createClient needs.
    private lateinit var placesClient: PlacesClient

    // Created on first access in onViewCreated, when requireContext() already works.
    // ViewModelProviders scopes it to this fragment, so the factory runs only when no
    // HomeViewModel is stored yet.
    private val viewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            // The view model gets the application context, which outlives the activity. The
            // unchecked cast holds because this factory is only asked for HomeViewModel.
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return HomeViewModel(requireContext().applicationContext) as T
            }
        })[HomeViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Returns at once. onMapReady is called later with the map, so mMap is unusable until
        // then.
        mapFragment.getMapAsync(this)

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // onViewCreated runs whenever the view is recreated, and this guard keeps the SDK from
            // being initialised again each time.
            Places.initialize(requireContext(), getString(R.string.api_key))
        }

        // Create a new Places client instance.
        placesClient = Places.createClient(requireContext())
        // configureUI reads this.view, which is non-null only from onViewCreated onward.
        configureUI(view)
        observeAmount()

    }

    private fun observeAmount() {
        // Tied to viewLifecycleOwner, so the callback fires only while the view exists, which
        // keeps view!! from throwing.
        viewModel.todayAmount.observe(viewLifecycleOwner, Observer {
            // Clearing first makes each emission replace the line instead of extending the
            // previous text.
            view!!.today_mw.text = ""
            view!!.today_mw.append(
                LimeUtils.getColoredString(
                    getString(R.string.today) + "  ",
                    ContextCompat.getColor(requireContext(), R.color.black)
                )
            )
            view!!.today_mw.append(
                LimeUtils.getColoredString(
                    getString(R.string.mw) + " ",
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                )
            )
            // The emitted value comes last, in black. For an emission of 120, the line ends in 120
            // after the today label and the primary-coloured mw label.
            view!!.today_mw.append(
                LimeUtils.getColoredString(
                    it.toString(),
                    ContextCompat.getColor(requireContext(), R.color.black)
                )
            )
        })
        // Same three-span layout as above, but fed by totalAmount and written into weekly_mw.
        viewModel.totalAmount.observe(viewLifecycleOwner, Observer {
            view!!.weekly_mw.text = ""
            view!!.weekly_mw.append(
                LimeUtils.getColoredString(
                    getString(R.string.weekly) + "  ",
                    ContextCompat.getColor(requireContext(), R.color.black)
                )
            )
            view!!.weekly_mw.append(
                LimeUtils.getColoredString(
                    getString(R.string.mw) + " ",
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                )
            )
            view!!.weekly_mw.append(
                LimeUtils.getColoredString(
                    it.toString(),
                    ContextCompat.getColor(requireContext(), R.color.black)
                )
            )
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onViewCreated, so the request
        // repeats whenever the user comes back. The observers are already registered by then.
        viewModel.getTotalEarnedAmount()
    }

    private fun configureUI(view: View) {
        (activity as MainActivity).apply {
            // The title is the welcome text, a space, then the stored user's user_name, read
            // through a fresh repository instance.
            title = LimeUtils.getWelcomeMessage() + " " +
                    LimeSharedRepositoryImpl(requireContext()).loggedInUser.user_name
            setTitleGravityCenter(true)
            setBackButtonVisibility(View.GONE)
            setMenuVisibility(View.VISIBLE)
        }

        this.view!!.my_rides_layout.setOnClickListener {
            viewModel.navigateToMyRides()
        }
        this.view!!.my_bids_layout.setOnClickListener {
            viewModel.navigateMyBids()
        }
        this.view!!.track_ride_layout.setOnClickListener {
            // Tracking opens only when a current ride is stored. Otherwise the user sees a fixed
            // message and no navigation is requested.
            if (LimeSharedRepositoryImpl(requireContext()).currentRideInformation != null) {
                viewModel.navigateToTrackMyRide()
            } else {
                LimeUtils.showServiceError(
                    "Sorry!! Currently, you don't have any active ride.",
                    requireContext()
                )
            }
        }
        this.view!!.fab_current_location.setOnClickListener {
            getCurrentLocation()
        }
        this.view!!.card_amount.setOnClickListener {
            viewModel.navigateToCompleteRides()
        }
    }

    // Repeats the styling and camera steps of onMapReady, so a tap restyles the map and recentres
    // it. Before onMapReady has run, taps do nothing.
    private fun getCurrentLocation() {
        // The map is only available once onMapReady has run
        if (::mMap.isInitialized) {
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        requireContext(), R.raw.lime_map_style
                    )
                )

            } catch (e: Resources.NotFoundException) {
                // A missing style resource is only logged. The map keeps its default look and the
                // camera steps below still run.
                Log.e("LOG_TAG", "Raw resource not found!")
            }
            // Only latitude is checked. A stored latitude is taken to mean a longitude is stored
            // too, or the !! on currentLng throws.
            if (LimeSharedRepositoryImpl(requireContext()).currentLat != null) {
                val latLng = LatLng(
                    LimeSharedRepositoryImpl(requireContext()).currentLat!!.toDouble(), LimeSharedRepositoryImpl(requireContext()).currentLng!!.toDouble()
                )
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                mMap.isTrafficEnabled = true
                // Zoom 15 is street level, and animateCamera moves the camera smoothly instead of
                // jumping.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F))
            }
            // Complement of the check above. When no latitude is stored, the camera goes to fixed
            // fallback coordinates at the same zoom.
            if (LimeSharedRepositoryImpl(requireContext()).currentLat == null) {
                val latLng = LatLng(-13.966920, 33.787250)
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                mMap.isTrafficEnabled = true
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F))
            }
            // Applied whichever position was chosen, so panning, zooming and the location button
            // work from the start.
            mMap.uiSettings.isMyLocationButtonEnabled = true
            mMap.uiSettings.setAllGesturesEnabled(true)
        }
    }

    // Called through getMapAsync once the map exists. Storing googleMap in mMap is what lets
    // getCurrentLocation act later.
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            mMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(), R.raw.lime_map_style
                )
            )

        } catch (e: Resources.NotFoundException) {
            Log.e("LOG_TAG", "Raw resource not found!")
        }
        if (LimeSharedRepositoryImpl(requireContext()).currentLat != null) {
            val latLng = LatLng(
                LimeSharedRepositoryImpl(requireContext()).currentLat!!.toDouble(), LimeSharedRepositoryImpl(requireContext()).currentLng!!.toDouble()
            )
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            mMap.isTrafficEnabled = true
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F))
        }
        if (LimeSharedRepositoryImpl(requireContext()).currentLat == null) {
            val latLng = LatLng(-13.966920, 33.787250)
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            mMap.isTrafficEnabled = true
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F))
        }
        mMap.uiSettings.isMyLocationButtonEnabled = true
        mMap.uiSettings.setAllGesturesEnabled(true)
    }
}
