/*
 * Shows a finished ride's booking id and amount, taken from the JSON that the completed-rides view
 * model stored. The invoice button goes through the view model's navigation field. Every field is
 * read through safe calls, so missing data shows empty text instead of failing.
 */
package com.quasanor.android.fragments.completeride

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.models.ridefare.MODRideCompleteData
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.robotobutton.RobotoButton
import com.quasanor.android.ui.customview.robototextview.RobotoTextView

/**
 * A completed ride (stored as rideCompletedData): its booking and amount, and the way to its receipt.
 */
class CompleteRideFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProviders.of(this)[CompleteRideViewModel::class.java] }

    override fun getLayoutResourceId() = R.layout.fragment_complete_ride

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        (activity as MainActivity).apply {
            setTitle(getString(R.string.ride_completed))
            setBackButtonVisibility(View.VISIBLE)
            setMenuVisibility(View.GONE)
            setTitleGravityCenter(false)
        }
        // data is null when nothing was stored, and the safe calls below then fall back to empty
        // text.
        val data = Gson().fromJson(LimeSharedRepositoryImpl(requireContext()).rideCompletedData, MODRideCompleteData::class.java)
        view.findViewById<RobotoTextView>(R.id.tv_booking_id).text = "ID: #${data?.rideinfo?.booking_id ?: ""}"
        view.findViewById<RobotoTextView>(R.id.tv_amount).text =
            "${getString(R.string.mw)} ${data?.fare_breakdown?.ride_amount ?: data?.rideinfo?.amount ?: ""}"
        view.findViewById<RobotoButton>(R.id.btn_invoice).setOnClickListener { viewModel.navigateToInvoice() }
    }
}
