/*
 * Backs a bids screen. Each public call launches a coroutine in viewModelScope, sends the stored
 * bearer token to the repository, and hands the ServiceResult to a private handler that writes
 * into one of the LiveData fields the fragment observes. Every Error goes through onFailure, which
 * hides the spinner and posts the message to serviceException. A payload counts only when its
 * success flag equals 1. startNavigation is a one-shot flag the fragment clears with
 * navigationStarted.
 */
package com.quasanor.android.fragments.mybids.newbids

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.quasanor.android.R
import com.quasanor.android.apprepository.LimeRepository
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.bidsubmit.MODSubmitBidRequest
import com.quasanor.android.models.bidsubmit.MODSubmitBidResponse
import com.quasanor.android.models.mybids.MODMyBidsResponse
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidResponse
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel

import kotlinx.coroutines.launch

class NewBidsViewModel(private val context: Context) : NavigationViewModel() {
    private val limeRepository: LimeRepository = LimeRepositoryImpl()

    private val _spinner = MutableLiveData<Boolean>()
    val spinner: LiveData<Boolean> = _spinner

    private val _serviceException = MutableLiveData<String>()
    val serviceException: LiveData<String> = _serviceException

    private val _listOfRides = MutableLiveData<List<RideRequest>?>()
    val listOfRides: LiveData<List<RideRequest>?> = _listOfRides

    private val _acceptedRides = MutableLiveData<List<RideRequest?>?>()
    val acceptedRides: LiveData<List<RideRequest?>?> = _acceptedRides

    private val _startNavigation = MutableLiveData<Boolean>()
    val startNavigation: LiveData<Boolean> = _startNavigation


    /**
     * Read once at construction, so every request from this ViewModel sends the same token.
     * submitBid and startRide instead look up user_id again on each call.
     */
    val apiToken: String = LimeSharedRepositoryImpl(context).loggedInUser.api_token

    /**
     * Never turns the spinner on. A successful load leaves the spinner unchanged, and only an
     * error sets it to false.
     */
    fun getBids() {

        viewModelScope.launch {

            val result = limeRepository.getMyBids("Bearer $apiToken")

            when (result) {
                is ServiceResult.Success -> onSuccessOfCurrentOrders(result.data)
                is ServiceResult.Error -> onFailure(result.exception)
            }

        }
    }

    private fun onFailure(exception: String) {
        showSpinner(false)
        _serviceException.value = exception
    }

    /**
     * A null response leaves listOfRides untouched. Any other flag, for example 0, posts an empty
     * list, so the observer drops previously shown rides.
     */
    private fun onSuccessOfCurrentOrders(response: MODMyBidsResponse?) {
        response?.let {
            if (it.success == 1) {
                _listOfRides.value = it.data.ride_requests
            } else {
                _listOfRides.value = listOf()
            }
        }
    }

    private fun showSpinner(show: Boolean) {
        _spinner.value = show
    }

    fun submitBid(bidAmount: String, bookingId: Int) {

        viewModelScope.launch {

            showSpinner(true)

            val request = createBidRequest(
                bidAmount = bidAmount,
                bookingId = bookingId,
                userId = LimeSharedRepositoryImpl(
                    context
                ).loggedInUser.user_id
            )

            // The spinner shown above stays on until onSuccessSubmitBid or onFailure sets it to
            // false.
            val result = limeRepository.submitBid("Bearer $apiToken", request)
            when (result) {
                is ServiceResult.Success -> onSuccessSubmitBid(result.data)
                is ServiceResult.Error -> onFailure(result.exception)

            }
        }


    }

    /**
     * A null response only hides the spinner and posts no error. A flag of 1 passes the
     * my-bids-to-main action to the inherited navigateTo.
     */
    private fun onSuccessSubmitBid(response: MODSubmitBidResponse?) {
        showSpinner(false)
        response?.let {
            if (it.success == 1) {
                navigateTo(NavigationDestination(R.id.action_myBidsFragment_to_mainFragment))
            } else {
                _serviceException.value = context.getString(R.string.bid_not_submitted)
            }
        }
    }

    private fun createBidRequest(
        bidAmount: String,
        bookingId: Int,
        userId: Int
    ): MODSubmitBidRequest {
        return MODSubmitBidRequest(
            bid_amount = bidAmount,
            booking_id = bookingId,
            driver_id = userId
        )
    }

    /**
     * Changes no spinner state. The request pairs the ride's booking_id with the current user's
     * id.
     */
    fun startRide(ride:RideRequest) {
        viewModelScope.launch {
            val request = acceptStartRequest(
                ride.booking_id,
                LimeSharedRepositoryImpl(context).loggedInUser.user_id
            )

            val result = limeRepository.startRideTriggered("Bearer $apiToken", request)
            when (result) {
                is ServiceResult.Success -> onStartRideResponse(result.data)
                is ServiceResult.Error -> onFailure(result.exception)
            }
        }

    }

    /**
     * Unlike the other handlers, a null response here is reported, using the no_response string. A
     * flag other than 1 surfaces the server's own message.
     */
    private fun onStartRideResponse(response: MODStartRideOnBidResponse?) {
        response?.let {
            if (it.success == 1) {
                _startNavigation.value = true
            } else {
                _serviceException.value = it.message
            }
        } ?: run {
            _serviceException.value = context.getString(R.string.no_response)
        }
    }

    /** Clears startNavigation once the fragment has acted on it. */
    fun navigationStarted() {
        _startNavigation.value = false
    }

    /**
     * Arguments are positional: the booking id comes first and the user id second, so the order
     * must match the request's constructor.
     */
    private fun acceptStartRequest(bookingId: Int, userId: Int): MODStartRideOnBidRequest {
        return MODStartRideOnBidRequest(bookingId, userId)
    }

    fun getAcceptedBids() {
        viewModelScope.launch {

            showSpinner(true)
            val result = limeRepository.getAcceptedBids("Bearer $apiToken")
            when (result) {
                is ServiceResult.Success -> onSuccessAcceptedBids(result.data)
                is ServiceResult.Error -> onFailure(result.exception)

            }

        }


    }

    /**
     * Fills acceptedRides, which is kept apart from listOfRides and allows null elements. A null
     * response hides the spinner but keeps the previous list.
     */
    private fun onSuccessAcceptedBids(response: MODMyBidsResponse?) {

        showSpinner(false)
        response?.let {
            if (it.success == 1) {
                _acceptedRides.value = it.data.ride_requests
            } else {
                _acceptedRides.value = listOf()
            }
        }
    }

}
