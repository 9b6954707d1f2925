/*
 * Reads the current ride from shared storage as JSON, fills the booking and amount views from it
 * and passes the collect button's clicks to the view model. The view model's spinner, error and
 * completion LiveData drive the progress dialog, an error toast and the move to the main screen.
 * The observers are bound to the view's lifecycle, so they stop when the view is destroyed.
 */
package com.quasanor.android.fragments.collectpayment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.robotobutton.RobotoButton
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils

/**
 * Collects the current ride's fare: shows its booking and amount and confirms the payment.
 */
class CollectPaymentFragment : BaseFragment() {

    private val viewModel by lazy {
        // The factory builds the view model with the application context. requireContext() throws
        // if viewModel is first read before the fragment is attached.
        ViewModelProviders.of(this, LimeUtils.viewModelFactory { CollectPaymentViewModel(requireContext().applicationContext) })
            .get(CollectPaymentViewModel::class.java)
    }

    override fun getLayoutResourceId() = R.layout.fragment_collect_payment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        (activity as MainActivity).apply {
            setTitle(getString(R.string.collect_payment))
            setBackButtonVisibility(View.GONE)
            setMenuVisibility(View.GONE)
            setTitleGravityCenter(true)
        }
        // Requires currentRideInformation to hold a ride. Gson returns null for empty input, and
        // the lines below would then throw on ride.booking_id.
        val ride = Gson().fromJson(LimeSharedRepositoryImpl(requireContext()).currentRideInformation, RideRequest::class.java)
        view.findViewById<RobotoTextView>(R.id.tv_booking_id).text = "ID: #${ride.booking_id}"
        view.findViewById<RobotoTextView>(R.id.tv_amount).text =
            "${getString(R.string.mw)} ${ride.bidamount ?: ride.totalprice}"
        view.findViewById<RobotoButton>(R.id.btn_collect_payment).setOnClickListener { viewModel.submitPayment(ride.booking_id) }
        // Passing false, false keeps the dialog open when back is pressed or the outside is
        // touched.
        viewModel.spinner.observe(viewLifecycleOwner, Observer { if (it) showSpinner(false, false) else hideSpinner() })
        viewModel.serviceException.observe(viewLifecycleOwner, Observer { LimeUtils.showServiceError(it, requireContext()) })
        // Only true navigates; a false value is ignored.
        viewModel.paymentCompleted.observe(viewLifecycleOwner, Observer { if (it) viewModel.navigateToMain() })
    }
}
