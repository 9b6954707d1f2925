/*
 * Shows the current rides loaded by CurrentOrderViewModel as a list and lets the user start or
 * accept one through a confirmation dialog. onViewCreated attaches observers to the view model's
 * LiveData, sets up the host screen's title bar and then asks for the orders. Each list emission
 * builds a new adapter whose item callback opens displayPopUpForStartRide. Confirming in that
 * dialog saves the ride to the shared repository and then calls the view model. The view model's
 * LiveData then drives the spinner, error messages, the acceptance toast and navigation.
 */
package com.quasanor.android.fragments.myrides.currentorder

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.fragments.myrides.OrderItemDecoration
import com.quasanor.android.fragments.myrides.RideListAdapter
import com.quasanor.android.models.myrides.RideRequest
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.emptybox.EmptyBox
import com.quasanor.android.ui.customview.robotobutton.RobotoButton
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils
import de.hdodenhof.circleimageview.CircleImageView

class CurrentOrderFragment : BaseFragment() {

    private var selectedRide: RideRequest? = null
    private val layoutResourceId = R.layout.fragment_orders_list

    /**
     * Returns the list layout; the observers below look up tv_empty_order and rcv_order_list in
     * the view built from it.
     */
    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    /**
     * The factory is needed because CurrentOrderViewModel takes a Context (the application's, which
     * outlives the activity), which the default factory cannot supply; the provider then returns the same instance for this fragment's
     * scope.
     */
    private val viewModel: CurrentOrderViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return CurrentOrderViewModel(requireContext().applicationContext) as T
            }
        })[CurrentOrderViewModel::class.java]
    }

    /**
     * Observers are attached before getCurrentOrders is called. The cast below requires the host
     * to be MainActivity; any other host throws ClassCastException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        setViewModelObserver(view)

        (activity as MainActivity).apply {
            setTitle(getString(R.string.my_rides))
            setBackButtonVisibility(View.VISIBLE)
            setMenuVisibility(View.GONE)
            setTitleGravityCenter(false)
        }
        viewModel.getCurrentOrders()
    }

    private fun setViewModelObserver(view: View) {
        viewModel.apply {
            // A true value shows the spinner and false hides it, through handleSpinner.
            spinner.observe(viewLifecycleOwner, Observer { showSpinner -> showSpinner.handleSpinner() })
            serviceException.observe(viewLifecycleOwner, Observer { message ->
                LimeUtils.showServiceError(message, requireContext())
            })
            // Only a true state leads to navigateToRideTracking; false emissions do nothing.
            startNavigation.observe(viewLifecycleOwner,
                Observer { state ->
                    takeIf { state }?.apply {
                        navigateToRideTracking()
                    }
                })
            acceptRide.observe(viewLifecycleOwner,
                Observer {
                    // The emitted value is not read, so every emission shows the same toast.
                    Toast.makeText(context, "Ride Accepted", Toast.LENGTH_SHORT).show()
                })
            // A null or empty list shows the empty box with the no-current-rides text; a non-empty
            // list hides it.
            listOfRides.observe(viewLifecycleOwner, Observer { rides ->
                view.findViewById<EmptyBox>(R.id.tv_empty_order)?.apply {
                    visibility = if (rides.isNullOrEmpty()) View.VISIBLE else View.GONE
                    setEmptyText(getString(R.string.no_current_rides))
                }
                view.findViewById<RecyclerView>(R.id.rcv_order_list).apply {
                    // A new layout manager is set on every emission and replaces the previous one.
                    layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                    val spacing = resources.getDimension(R.dimen.dim_15_dp).toInt()
                    // Once per list view: the list is emitted again on each load into the same view.
                    if (itemDecorationCount == 0) addItemDecoration(OrderItemDecoration(spacing))
                    // A null list leaves the previous adapter in place. Otherwise the adapter gets
                    // the list reversed, so rides A, B, C are displayed as C, B, A. The callback
                    // forwards the tapped ride and an action code to the dialog.
                    rides?.apply {
                        findViewById<EmptyBox>(R.id.tv_empty_order)?.apply {
                            visibility = if (rides.isNullOrEmpty()) View.VISIBLE else View.GONE
                        }
                        adapter = RideListAdapter({ ride: RideRequest, action: Int ->
                            displayPopUpForStartRide(
                                ride,
                                action
                            )
                        }, requireContext(), reversed())
                    }
                }
            })
        }
    }

    /**
     * Maps true to showSpinner(false, false) and false to hideSpinner. takeIf yields null only for
     * false, and apply returns its non-null receiver, so run is reached only for false.
     */
    private fun Boolean.handleSpinner() {
        takeIf { this }?.apply {
            showSpinner(false, false)
        } ?: run {
            hideSpinner()
        }
    }

    /**
     * Builds a full-screen dialog describing the ride. Action 0 makes Yes start the ride and
     * action 1 accepts it; any other value only stores the ride.
     */
    fun displayPopUpForStartRide(
        ride: RideRequest,
        action: Int
    ) {
        selectedRide = ride
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.myFullscreenAlertDialogStyle
        )
        // Get the layout inflater
        val inflater = this.layoutInflater

        val mView = inflater.inflate(R.layout.dlg_ride_start, null)

        mView.findViewById<RobotoTextView>(R.id.tv_order_date).text =
            "ID: #" + ride.booking_id

        // A missing booking date is passed as an empty string. The date is rewritten from
        // year-month-day order to day-month-year order.
        mView.findViewById<RobotoTextView>(R.id.tv_time).text =
            (LimeUtils.getFormattedDate(ride.book_date ?: "", "yyyy-MM-dd", "dd-MM-yyyy"))

        // Loads the user image from a fixed base path, with the launcher icon as the placeholder.
        LimeUtils.setImageUsingPicassoWithPlaceHolder(
            mView.context,
            mView.findViewById<CircleImageView>(R.id.img_user_image),
            "http://images.example/uploads/",
            R.mipmap.ic_launcher
        )
        mView.findViewById<RobotoTextView>(R.id.tv_user_name).text = ride.user_name
        mView.findViewById<RobotoTextView>(R.id.pick_up_loc).text = ride.source_address
        mView.findViewById<RobotoTextView>(R.id.drop_loc).text = ride.dest_address
        mView.findViewById<RobotoTextView>(R.id.tv_service_type).text = ""
        mView.findViewById<RobotoTextView>(R.id.tv_vehicle).text = ride.vehicle_name
        mView.findViewById<RobotoTextView>(R.id.tv_vehicle_no).text =
            "Truck No: " + ride.vehicle_number
        // The date and time are joined with a space so the combined text matches the "yyyy-MM-dd
        // HH:mm:ss" input pattern (a 24-hour time).
        mView.findViewById<RobotoTextView>(R.id.tv_reached_time).text =
            LimeUtils.getFormattedDate(ride.book_date + " " + ride.book_time, "yyyy-MM-dd HH:mm:ss", "dd-MMM hh:mm a")
        // The distance gets a unit suffix, so "12" is shown as "12 KM".
        mView.findViewById<RobotoTextView>(R.id.tv_distance).text = ride.distance + " KM"
        mView.findViewById<RobotoTextView>(R.id.tv_status).text = ride.status
        mView.findViewById<RobotoTextView>(R.id.tv_trip_rate).text = "${getString(R.string.mw)} ${ride.totalprice}"

        mView.findViewById<RobotoButton>(R.id.btn_yes).setOnClickListener {

        }
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(mView)
        val alertDialog = builder.create()
        // A view keeps only one click listener, so this one replaces the empty listener set above
        // and is what Yes runs. The ride JSON and the type "Order" are saved before the view model
        // call, so they are stored whatever the action code.
        mView.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            alertDialog.dismiss()
            LimeSharedRepositoryImpl(requireContext()).currentRideInformation = Gson().toJson(ride)
            LimeSharedRepositoryImpl(requireContext()).currentRideType = "Order"
            if (action == 0) {
                viewModel.startRide(ride)
            } else if (action == 1) {
                viewModel.acceptRide(ride)
            }

        }
        // No only closes the dialog, and nothing is stored.
        mView.findViewById<Button>(R.id.btn_no).setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Opens directions from the ride's pickup coordinates to its destination coordinates.
     * setPackage limits the intent to the Google Maps app, and startActivity throws
     * ActivityNotFoundException if no installed app can handle it.
     */
    private fun startNavigation(ride: RideRequest) {
        val gmmIntentUri =
            Uri.parse("http://maps.google.com/maps?saddr=${ride.lattitude},${ride.longitude}&daddr=${ride.dest_lattitude},${ride.dest_longitude}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }
}
