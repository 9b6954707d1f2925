/*
 * Shows the driver's accepted bids and lets them raise a bid or start a ride. onViewCreated
 * attaches observers to the view model's LiveData before asking it to load, so the first list
 * emission is caught. Each list emission rebuilds the RecyclerView adapter, whose button callbacks
 * open one of two dialogs. The bid dialog sends a validated price through submitBid. The start
 * dialog saves the ride as JSON and the ride type in the shared repository, then calls startRide;
 * a true startNavigation emission then sends the view model on to ride tracking.
 */
package com.quasanor.android.fragments.mybids.current

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.fragments.mybids.MyBidsAdapter
import com.quasanor.android.fragments.myrides.OrderItemDecoration
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.emptybox.EmptyBox
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils

import de.hdodenhof.circleimageview.CircleImageView

class CurrentBidsFragment : BaseFragment() {
    /**
     * Layout inflated by BaseFragment for this screen.
     */
    override fun getLayoutResourceId() = R.layout.fragment_bid_list
    /**
     * The factory ignores modelClass and always builds a CurrentBidsViewModel with the application's
     * context, which the retained view model can outlive the activity with. It is created lazily on first use, after the fragment is attached.
     */
    private val viewModel: CurrentBidsViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return CurrentBidsViewModel(requireContext().applicationContext) as T
            }
        })[CurrentBidsViewModel::class.java]
    }
    /**
     * Holds the ride whose start dialog was opened most recently; it is set before that dialog is
     * built.
     */
    private var selectedRide: RideRequest? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the view model's navigation LiveData to BaseFragment before observers are attached
        // and data is loaded.
        configureNavigationListener(viewModel.navigationLiveDataField)
        setViewModelObserver(view)
        (activity as MainActivity).apply {
            setTitle(getString(R.string.my_bids))
            setBackButtonVisibility(View.VISIBLE)
            setMenuVisibility(View.GONE)
            setTitleGravityCenter(false)
        }
        // The load runs last so the acceptedRides observer set up above receives its result.
        viewModel.getAcceptedBids()
    }

    private fun setViewModelObserver(view: View) {
        viewModel.apply {
            // A true value shows the blocking spinner and false hides it, through handleSpinner.
            spinner.observe(
                viewLifecycleOwner,
                Observer(::handleSpinner)
            )
            // Each service error message is shown as an error dialog via LimeUtils.
            serviceException.observe(viewLifecycleOwner, { message ->
                LimeUtils.showServiceError(message, requireContext())
            })

            startNavigation.observe(viewLifecycleOwner, {
                // Only a true value acts; false emissions are ignored.
                if (it) {
                    viewModel.navigateToRideTracking()
                }
            })
            acceptedRides.observe(viewLifecycleOwner, { rides ->
                view.findViewById<EmptyBox>(R.id.tv_empty_order)?.apply {
                    // A null or empty list shows the empty-state box and a non-empty one hides it.
                    visibility = if (rides.isNullOrEmpty()) View.VISIBLE else View.GONE
                    setEmptyText(getString(R.string.no_current_rides))

                }
                view.findViewById<RecyclerView>(R.id.rcv_order_list).apply {
                    // A new vertical layout manager is assigned on every emission.
                    layoutManager =
                        LinearLayoutManager(
                            requireContext(),
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                    val spacing =
                        resources.getDimension(R.dimen.dim_15_dp).toInt()
                    // Once per list: the list is emitted again on each load into the same view.
                    if (itemDecorationCount == 0) addItemDecoration(OrderItemDecoration(spacing))


                    // A null list leaves the current adapter in place; only the empty box reacts
                    // to it, above.
                    rides?.let {
                        findViewById<EmptyBox>(R.id.tv_empty_order)?.apply {
                            visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                        }
                        // A fresh adapter replaces the old one on each emission, so scroll
                        // position is not kept across reloads.
                        adapter = MyBidsAdapter(
                            // button 0 updates the bid, button 1 starts the ride
                            { selectedRide, buttonPosition ->
                                if (buttonPosition == 0) {
                                    displayPopUpForUpdateBid(selectedRide)
                                } else if (buttonPosition == 1) {
                                    displayPopUpForStartRide(selectedRide)
                                }
                            },
                            requireContext(),
                            it.reversed().toMutableList()
                        )
                    }
                }
            })
        }
    }

    fun displayPopUpForUpdateBid(ride: RideRequest) {
        val builder =
            AlertDialog.Builder(requireContext(), R.style.myFullscreenAlertDialogStyle)
        val dialogLayout = layoutInflater.inflate(R.layout.dlg_submit_bid, null)
        builder.setView(dialogLayout)
        val dialog: AlertDialog = builder.create()
        // The dialog stays open while the price fails validation, so the user can correct it.
        dialogLayout.findViewById<Button>(R.id.btn_send_bid).setOnClickListener {
            val price = dialogLayout.findViewById<EditText>(R.id.et_price_box)
            if (validateEnterPrice(price.text.toString())) {
                dialog.dismiss()
                // The raw text is sent, not the parsed number, so "12.50" goes to submitBid
                // exactly as typed.
                viewModel.submitBid(price.text.toString(), ride.booking_id)
            }
        }
        dialog.show()
    }


    fun displayPopUpForStartRide(ride: RideRequest) {
        selectedRide = ride
        val builder =
            AlertDialog.Builder(requireContext(), R.style.myFullscreenAlertDialogStyle)
        val dialogLayout = layoutInflater.inflate(R.layout.dlg_ride_start, null)
        val orderID = dialogLayout.findViewById<RobotoTextView>(R.id.tv_order_date)
        // Shows the booking id, e.g. booking_id 42 gives "ID: #42".
        orderID.text = "ID: #" + ride.booking_id
        val rideDate = dialogLayout.findViewById<RobotoTextView>(R.id.tv_time)
        // A null book_date becomes an empty string; a value such as 2021-03-05 is shown as
        // 05-03-2021.
        rideDate.text = LimeUtils.getFormattedDate(
            ride.book_date ?: "",
            "yyyy-MM-dd",
            "dd-MM-yyyy"
        )
        // Loads the avatar from a fixed base path with the launcher icon as placeholder.
        LimeUtils.setImageUsingPicassoWithPlaceHolder(
            dialogLayout.context,
            dialogLayout.findViewById<CircleImageView>(R.id.img_user_image),
            "http://media-host.example/uploads/",
            R.mipmap.ic_launcher
        )
        val userName = dialogLayout.findViewById<RobotoTextView>(R.id.tv_user_name)
        userName.text = ride.user_name
        val pickUpLocation = dialogLayout.findViewById<RobotoTextView>(R.id.pick_up_loc)
        pickUpLocation.text = ride.source_address
        val dropLocation = dialogLayout.findViewById<RobotoTextView>(R.id.drop_loc)
        dropLocation.text = ride.dest_address
        val serviceType = dialogLayout.findViewById<RobotoTextView>(R.id.tv_service_type)
        // The service type field is always cleared here.
        serviceType.text = ""
        val vehicleName = dialogLayout.findViewById<RobotoTextView>(R.id.tv_vehicle)
        vehicleName.text = ride.vehicle_name
        val vehicleNumber = dialogLayout.findViewById<RobotoTextView>(R.id.tv_vehicle_no)
        vehicleNumber.text = "Truck No: " + ride.vehicle_number
        val reachedTime = dialogLayout.findViewById<RobotoTextView>(R.id.tv_reached_time)
        // Date and time are joined with a space and parsed as one timestamp, e.g. "2021-03-05
        // 14:30:00" shows as "05-Mar 02:30 PM".
        reachedTime.text = LimeUtils.getFormattedDate(
            ride.book_date + " " + ride.book_time,
            "yyyy-MM-dd HH:mm:ss",
            "dd-MMM hh:mm a"
        )
        val distance = dialogLayout.findViewById<RobotoTextView>(R.id.tv_distance)
        distance.text = ride.distance.toString() + " KM"
        val status = dialogLayout.findViewById<RobotoTextView>(R.id.tv_status)
        status.text = ride.status
        val tripRate = dialogLayout.findViewById<RobotoTextView>(R.id.tv_trip_rate)
        // The bid amount is prefixed with the R.string.mw text and a space.
        tripRate.text = getString(R.string.mw) + " " + ride.bidamount


        builder.setView(dialogLayout)
        val dialog: AlertDialog = builder.create()
        dialogLayout.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            dialog.dismiss()
            // The ride JSON and the "Bid" type are stored before startRide is called, so they are
            // already present whatever that call triggers.
            LimeSharedRepositoryImpl(requireContext()).currentRideInformation =
                Gson().toJson(
                    ride
                )
            LimeSharedRepositoryImpl(requireContext()).currentRideType = "Bid"

            viewModel.startRide(ride)
        }
        // Declining only closes the dialog; nothing is stored or sent.
        dialogLayout.findViewById<Button>(R.id.btn_no).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }

    private fun startNavigation(ride: RideRequest) {
        // Stores the ride JSON, leaves this screen with navigateUp, then opens directions.
        LimeSharedRepositoryImpl(requireContext()).currentRideInformation =
            Gson().toJson(ride)
        this.findNavController().navigateUp()
        // The start point is the ride's lattitude and longitude and the end point its dest pair,
        // both as "lat,lng".
        val navigation = "http://maps.google.com/maps?saddr=" + ride.lattitude + "," + ride.longitude + "&daddr=" + ride.dest_lattitude + "," + ride.dest_longitude
        val gmmIntentUri = Uri.parse(navigation)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Restricts the view intent to the Google Maps package.
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    private fun validateEnterPrice(price: String): Boolean {
        // An empty string is rejected, and unparseable text counts as 0: "abc" and "0.5" fail,
        // while "1" and "25.5" pass.
        if (TextUtils.isEmpty(price) || (price.toFloatOrNull() ?: 0f) < 1) {
            LimeUtils.showServiceError(getString(R.string.enter_bid_amnt), requireContext())
            return false
        }
        return true
    }

    /**
     * Bridges the spinner LiveData to BaseFragment's show and hide calls.
     */
    private fun handleSpinner(showSpinner: Boolean) {
        if (showSpinner) {
            showSpinner(false, false)
        } else {
            hideSpinner()
        }
    }
}
