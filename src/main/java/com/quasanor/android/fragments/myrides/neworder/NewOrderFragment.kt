/*
 * Shows the current ride orders in a list and lets the user start or accept one through a
 * confirmation dialog. onViewCreated wires the view model's LiveData to the screen, sets up the
 * MainActivity toolbar and then asks the view model for the current orders. Each list emission
 * rebuilds the list's adapter, whose item callback opens the dialog with the tapped ride and an
 * action code. Confirming stores the ride in shared preferences-style storage and calls the view
 * model. The view model's accept and start flags then move the pager or open map directions.
 * selectedRide carries the ride from the dialog to the start-navigation observer.
 */
package com.quasanor.android.fragments.myrides.neworder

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
import com.quasanor.android.fragments.myrides.PagerChangeListener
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

/**
 * Without a listener (a fragment the system made again), the parent My Rides screen is the
 * listener.
 */
class NewOrderFragment(private val onPagerChangeListener: PagerChangeListener? = null) : BaseFragment() {

    //region private variables
    private val layoutResourceId = R.layout.fragment_orders_list
    /**
     * Set each time a dialog opens, even if it is then cancelled. While it is null, a
     * start-navigation signal does nothing and the flag is not cleared.
     */
    private var selectedRide: RideRequest? = null

    /**
     * NewOrderViewModel needs a Context (the application's, which outlives the activity), so a
     * custom factory is required. The factory runs only when this fragment has no existing
     * instance, which lets the view model outlive configuration changes.
     */
    private val viewModel: NewOrderViewModel by lazy {
        // Scoped to this fragment, so each NewOrderFragment instance gets its own view model.
        ViewModelProviders
            .of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The factory returns a NewOrderViewModel whatever class is asked for, which
                    // matches the single get call below.
                    @Suppress("UNCHECKED_CAST")
                    return NewOrderViewModel(requireContext().applicationContext) as T
                }
            }).get(NewOrderViewModel::class.java)
    }
    //endregion

    override fun getLayoutResourceId() = layoutResourceId


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        setViewModelObserver(view)
        // The host must be MainActivity; the cast throws otherwise.
        with(activity as MainActivity) {
            setTitle(getString(R.string.my_rides))
            setBackButtonVisibility(View.VISIBLE)
            setMenuVisibility(View.GONE)
            setTitleGravityCenter(false)
        }
        // Runs on every view creation, so coming back to this page reloads the orders.
        viewModel.getCurrentOrders()
    }


    private fun setViewModelObserver(view: View) {
        viewModel.apply {
            // true shows the spinner, false hides it.
            spinner.observe(viewLifecycleOwner, Observer { showSpinner ->
                handleSpinner(showSpinner)
            })

            serviceException.observe(viewLifecycleOwner, Observer { message ->
                LimeUtils.showServiceError(message, requireContext())
            })
            // Each flag is cleared once acted on, so a view made again later doesn't repeat it.
            acceptRide.observe(viewLifecycleOwner, Observer { accepted ->
                if (!accepted) return@Observer
                // After the toast, the pager moves to page index 1. The constructor listener is
                // used if there is one; otherwise the parent fragment is used, and it must
                // implement PagerChangeListener or the cast throws.
                Toast.makeText(context, "Ride Accepted", Toast.LENGTH_SHORT).show()
                (onPagerChangeListener ?: parentFragment as PagerChangeListener).onPagerChange(1)
                rideAcceptedShown()
            })
            // A started ride opens in the maps app.
            startNavigation.observe(viewLifecycleOwner, Observer { start ->
                if (start) selectedRide?.let { startNavigation(it); navigationStarted() }
            })

            // Runs on every emission and rebuilds the layout manager and adapter each time, so the
            // list starts again from the top.
            listOfRides.observe(viewLifecycleOwner, Observer { orderList ->
                view.findViewById<EmptyBox>(R.id.tv_empty_order)?.apply {
                    // A null list and an empty list both show the empty box.
                    visibility = if (orderList.isNullOrEmpty()) View.VISIBLE else View.GONE
                    setEmptyText(getString(R.string.no_current_rides))
                }
                view.findViewById<RecyclerView>(R.id.rcv_order_list).apply {
                    layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                    val spacing = resources.getDimension(R.dimen.dim_15_dp).toInt()
                    // Once per list view: the list is emitted again on each load into the same view.
                    if (itemDecorationCount == 0) addItemDecoration(OrderItemDecoration(spacing))

                    // A null emission leaves the previous adapter in place; only the empty box
                    // changes.
                    orderList?.also {
                        // looked up inside the list view itself
                        findViewById<EmptyBox>(R.id.tv_empty_order)?.apply {
                            visibility = if (orderList.isNullOrEmpty()) View.VISIBLE else View.GONE
                        }

                        // reversed() builds a new list, so [A, B, C] is shown as C, B, A and the
                        // view model's list is left unchanged. The adapter passes the tapped order
                        // and its action code to the dialog.
                        adapter = RideListAdapter({order, flag -> displayPopUpForStartRide(order, flag)}, requireContext(), it.reversed())
                    }

                }
            })

        }
    }

    fun displayPopUpForStartRide(ride: RideRequest, action: Int) {
        // Saved before the dialog is built, so the start-navigation observer can find the ride
        // later.
        selectedRide = ride
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.myFullscreenAlertDialogStyle)
        val layoutView = layoutInflater.inflate(R.layout.dlg_ride_accept, null)
        layoutView.findViewById<RobotoTextView>(R.id.tv_order_date).text = "ID: #" + ride.booking_id
        // A null book_date is passed as an empty string. The date is reordered from year-month-day
        // to day-month-year.
        layoutView.findViewById<RobotoTextView>(R.id.tv_time).text = LimeUtils.getFormattedDate(
            ride.book_date ?: "",
            "yyyy-MM-dd",
            "dd-MM-yyyy"
        )
        // Passes the round user image view, a fixed base URL and the launcher icon as placeholder
        // to the LimeUtils image helper.
        LimeUtils.setImageUsingPicassoWithPlaceHolder(
            layoutView.context,
            layoutView.findViewById<CircleImageView>(R.id.img_user_image),
            "http://uploads.example/uploads/",
            R.mipmap.ic_launcher
        )
        layoutView.findViewById<RobotoTextView>(R.id.tv_user_name).text = ride.user_name
        layoutView.findViewById<RobotoTextView>(R.id.pick_up_loc).text = ride.source_address
        layoutView.findViewById<RobotoTextView>(R.id.drop_loc).text = ride.dest_address
        layoutView.findViewById<RobotoTextView>(R.id.tv_service_type).text = ""
        layoutView.findViewById<RobotoTextView>(R.id.tv_vehicle).text = ride.vehicle_name
        layoutView.findViewById<RobotoTextView>(R.id.tv_vehicle_no).text = "Truck No: ${ride.vehicle_number}"
        // Output is a day, a short month name and a 12-hour time, so an input time of 14:30:00
        // shows as 02:30 PM.
        layoutView.findViewById<RobotoTextView>(R.id.tv_reached_time).apply {
            // Date and time are joined with a space to match the "yyyy-MM-dd HH:mm:ss" input
            // pattern (a 24-hour time).
            text = LimeUtils.getFormattedDate(
                ride.book_date + " " + ride.book_time,
                "yyyy-MM-dd HH:mm:ss",
                "dd-MMM hh:mm a"
            )
        }
        layoutView.findViewById<RobotoTextView>(R.id.tv_distance).text = ride.distance.toString() +" KM"
        layoutView.findViewById<RobotoTextView>(R.id.tv_status).text = ride.status
        // The price is prefixed by the R.string.mw text and a space.
        layoutView.findViewById<RobotoTextView>(R.id.tv_trip_rate).text = getString(R.string.mw) + " " + ride.totalprice.toString()
        val acceptButton = layoutView.findViewById<RobotoButton>(R.id.btn_yes)

        acceptButton.setOnClickListener {
        }

        // The view must be set before create() for the dialog to contain it.
        dialogBuilder.setView(layoutView)
        val alertDialog = dialogBuilder.create()


        val startTripBtn = layoutView.findViewById<Button>(R.id.btn_accept)
        startTripBtn.setOnClickListener {
            alertDialog.dismiss()
            // The ride is saved as Gson JSON, with type "Order", before any request is sent. Each
            // line makes its own repository instance from the context.
            LimeSharedRepositoryImpl(requireContext()).currentRideInformation = Gson().toJson(ride)
            LimeSharedRepositoryImpl(requireContext()).currentRideType = "Order"
            // 0 starts the ride, 1 accepts it
            if(action == 0) {
                viewModel.startRide(ride)
            }
            else if(action == 1) {
                viewModel.acceptRide(ride)
            }
        }

        val cancelTripBtn = layoutView.findViewById<Button>(R.id.btn_no)
        // Cancelling only closes the dialog; selectedRide keeps the tapped ride.
        cancelTripBtn.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    private fun startNavigation(ride: RideRequest) {
        // The ride's own coordinates go in as the start address and its destination coordinates as
        // the end address, joined as "lat,long" with no encoding.
        val gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + ride.lattitude + "," + ride.longitude + "&daddr=" + ride.dest_lattitude + "," + ride.dest_longitude)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // This limits the intent to the maps app package. If that app is not installed,
        // startActivity throws ActivityNotFoundException.
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    private fun handleSpinner(showSpinner: Boolean) {
        if (showSpinner) showSpinner(false, false)
        else hideSpinner()
    }
}
