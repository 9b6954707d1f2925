/*
 * Shows ride requests from NewBidsViewModel in a list and lets the user bid on one or start it.
 * onViewCreated wires the view model's LiveData to the view, sets up the host activity's toolbar,
 * then asks the view model to load the bids. Each list emission builds a new adapter, whose item
 * callback opens either the bid dialog or the start-ride dialog. A valid price from the bid dialog
 * goes to submitBid, and confirming the start dialog calls startRide. The ride picked in the start
 * dialog is kept in selectedRide, so that when startNavigation turns true a maps intent opens for
 * that ride's start and end points.
 */
package com.quasanor.android.fragments.mybids.newbids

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quasanor.android.R
import com.quasanor.android.fragments.mybids.MyBidsAdapter
import com.quasanor.android.fragments.myrides.OrderItemDecoration
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.emptybox.EmptyBox
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Screen of ride requests, driven entirely by NewBidsViewModel, with dialogs for bidding on and
 * starting a ride.
 */
class NewBidsFragment : BaseFragment() {

    /**
     * BaseFragment inflates this layout, which must hold the list and the empty box looked up
     * below.
     */
    override fun getLayoutResourceId() = R.layout.fragment_bid_list

    /**
     * The factory runs only when the provider has no cached NewBidsViewModel for this fragment. A
     * retained instance keeps the application context it was first built with.
     */
    private val viewModel: NewBidsViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return NewBidsViewModel(requireContext().applicationContext) as T
            }

        }).get(NewBidsViewModel::class.java)
    }

    /**
     * Set only by displayPopUpForStartRide. It must be set before startNavigation emits true,
     * because the navigation observer reads it with no check.
     */
    private lateinit var selectedRide: RideRequest
    /**
     * Observers are attached before getBids is called, so the result of this load reaches the
     * view. They are bound to viewLifecycleOwner and are dropped when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        setViewModelObserver(view)
        // The cast assumes MainActivity hosts this fragment. Any other host throws a
        // ClassCastException here.
        val activity = activity as MainActivity
        activity.setTitle(activity.getString(R.string.my_bids))
        activity.setBackButtonVisibility(View.VISIBLE)
        activity.setMenuVisibility(View.GONE)
        activity.setTitleGravityCenter(false)
        viewModel.getBids()
    }

    private fun setViewModelObserver(view: View) {
        viewModel.apply {
            // A true emission shows the base spinner and false hides it, through handleSpinner.
            spinner.observe(viewLifecycleOwner, Observer { handleSpinner(it) })
            // Each emitted error is handed to LimeUtils to display against the current context.
            serviceException.observe(viewLifecycleOwner, Observer {
                LimeUtils.showServiceError(
                    it,
                    requireContext()
                )
            })
            // Opens navigation for the ride last chosen in the start-ride dialog. A false emission
            // does nothing, and the flag is cleared once acted on, so a new view doesn't reopen it.
            startNavigation.observe(viewLifecycleOwner, Observer { if (it) { startNavigation(selectedRide); navigationStarted() } })
            listOfRides.observe(viewLifecycleOwner, Observer {
                // The empty box shows for a null or empty list. For example, an empty list shows
                // it and a list of two rides hides it.
                val emptyBox: EmptyBox? = view.findViewById(R.id.tv_empty_order)
                emptyBox?.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
                emptyBox?.setEmptyText(getString(R.string.no_current_rides))
                view.findViewById<RecyclerView>(R.id.rcv_order_list).apply {
                    // A new layout manager is set on each emission. Only the decoration is guarded
                    // against being added again.
                    layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                    val spacing =
                        resources.getDimension(R.dimen.dim_15_dp).toInt()
                    // Once per list view: both observers of listOfRides come here on every emission.
                    if (itemDecorationCount == 0) addItemDecoration(
                        OrderItemDecoration(
                            spacing
                        )
                    )
                    // A null emission stops here and leaves the previous adapter in place.
                    it?.let {
                        val emptyBox: EmptyBox? = findViewById(R.id.tv_empty_order)
                        emptyBox?.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
                        // The adapter gets the list in reverse, so [A, B, C] from the view model
                        // shows as C, B, A. Callback types other than 0 and 1 do nothing.
                        adapter = MyBidsAdapter ({ ride, type ->
                            if (type==0) {
                                //Submit bid for the ride
                                displayPopUpForUpdateBid(ride)
                            } else if (type==1) {
                                //Ride start dialog
                                displayPopUpForStartRide(ride)
                            }
                        }, requireContext(), it.reversed().toMutableList())
                    }
                }
            })

            // Sets the same layout manager and spacing on each emission, after the observer above.
            listOfRides.observe(viewLifecycleOwner, Observer {
                    view.findViewById<RecyclerView>(R.id.rcv_order_list).apply {
                        layoutManager =
                            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                        val spacing =
                            resources.getDimension(R.dimen.dim_15_dp).toInt()
                        if (itemDecorationCount == 0) addItemDecoration(
                            OrderItemDecoration(
                                spacing
                            )
                        )
                    }
            })
        }
    }

    /**
     * Builds the bid dialog each time it is called, so no entered text carries over from an
     * earlier dialog.
     */
    internal fun displayPopUpForUpdateBid(ride: RideRequest) {
        val alertDialogBuilder = AlertDialog.Builder(requireContext(), R.style.myFullscreenAlertDialogStyle)
        val dialogLayout = layoutInflater.inflate(R.layout.dlg_submit_bid, null)
        alertDialogBuilder.setView(dialogLayout)
        val alertDialog = alertDialogBuilder.create()
        dialogLayout.findViewById<Button>(R.id.btn_send_bid).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var etPrice = dialogLayout.findViewById<EditText>(R.id.et_price_box).text.toString()
                // An invalid price leaves the dialog open after the error is shown, so the user
                // can correct the amount.
                if (validateEnterPrice(etPrice)) {
                    alertDialog.dismiss()
                    // The price is sent as the typed text, not as the parsed number, together with
                    // the ride's booking id.
                    viewModel.submitBid(etPrice, ride.booking_id)
                }
            }

        })
        alertDialog.show()

    }

    internal fun displayPopUpForStartRide(ride: RideRequest) {
        // Stored before the dialog opens, so a navigation triggered by confirming this dialog uses
        // this ride.
        this.selectedRide = ride
        val alertDialogBuilder = AlertDialog.Builder(requireContext(), R.style.myFullscreenAlertDialogStyle)
        val dialogLayout = layoutInflater.inflate(R.layout.dlg_ride_start, null)

        dialogLayout.findViewById<RobotoTextView>(R.id.tv_order_date).text = "ID: #"+ride.booking_id
        // A null book_date is passed on as an empty string, and the date is reformatted from
        // year-first to day-first order.
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_time).text = LimeUtils.getFormattedDate(ride.book_date ?: "", "yyyy-MM-dd", "dd-MM-yyyy")
        // The image loads from a fixed path with the launcher icon as a placeholder. It does not
        // use any field of the ride.
        LimeUtils.setImageUsingPicassoWithPlaceHolder(dialogLayout.context, dialogLayout.findViewById<CircleImageView>(R.id.img_user_image), "http://vendor-app.example/uploads/", R.mipmap.ic_launcher)
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_user_name).text = ride.user_name
        dialogLayout.findViewById<RobotoTextView>(R.id.pick_up_loc).text = ride.source_address
        dialogLayout.findViewById<RobotoTextView>(R.id.drop_loc).text = ride.dest_address
        // The service type is always left blank in this dialog.
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_service_type).text = ""
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_vehicle).text = ride.vehicle_name
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_vehicle_no).text = "Truck No: "+ride.vehicle_number
        // Date and time are joined with a space before parsing. The HH pattern reads the hour on the
        // 24-hour clock that the server sends.
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_reached_time).text = LimeUtils.getFormattedDate(ride.book_date + " " + ride.book_time, "yyyy-MM-dd HH:mm:ss", "dd-MMM hh:mm a")
        // Distance is shown as its string form followed by " KM", for example 12.5 becomes "12.5
        // KM".
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_distance).text = ride.distance.toString() + " KM"
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_status).text = ride.status
        dialogLayout.findViewById<RobotoTextView>(R.id.tv_trip_rate).text = getString(R.string.mw) +" "+ride.bidamount

        alertDialogBuilder.setView(dialogLayout)
        val alertDialog = alertDialogBuilder.create()
        val btnYes = dialogLayout.findViewById<Button>(R.id.btn_yes)
        btnYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                // Yes asks the server to start this ride; navigation follows its answer.
                viewModel.startRide(ride)
            }

        })
        // No only closes the dialog. The ride stays stored in selectedRide.
        dialogLayout.findViewById<Button>(R.id.btn_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }

        })
        alertDialog.show()

    }

    /**
     * Builds a view intent whose source is the ride's lattitude and longitude and whose
     * destination is its dest coordinates. setPackage limits which app may handle it.
     */
    private fun startNavigation(ride: RideRequest) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps?saddr=${ride.lattitude},${ride.longitude}&daddr=${ride.dest_lattitude},${ride.dest_longitude}")
        )
        intent.setPackage("com.google.android.apps.maps")
        startActivity(intent)
    }

    /**
     * Empty text fails before parsing. "abc" parses to null, counts as 0 and fails, while "1" and
     * "250" pass. On failure an error message is shown and false is returned.
     */
    private fun validateEnterPrice(price: String): Boolean {
        // Text that doesn't parse as a number, such as ".", counts as 0. Amounts below
        // 1, such as 0.5, are rejected.
        if (TextUtils.isEmpty(price) || (price.toFloatOrNull() ?: 0f) <1) {
            val errorMessage = getString(R.string.enter_bid_amnt)
            LimeUtils.showServiceError(errorMessage, requireContext())
            return false
        }
        return true
    }

    /**
     * Maps a spinner emission onto BaseFragment: true calls showSpinner with both flags false, and
     * false calls hideSpinner.
     */
    private fun handleSpinner(showSpinner: Boolean) {
        if (showSpinner) {
            showSpinner(false, false)
        } else {
            hideSpinner()
        }
    }
}
