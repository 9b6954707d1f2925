/*
 * Backs a bids screen. It loads the user's current and accepted bids, submits a bid amount for a
 * booking, and starts a ride on a chosen bid. Each public method launches a coroutine in
 * viewModelScope, calls the repository with the stored token as a bearer header, and branches on
 * the ServiceResult. The handlers turn each outcome into LiveData updates: the two ride lists, a
 * spinner flag, an error message, and a flag asking the view to open ride tracking. Screen changes
 * go through navigateTo from NavigationViewModel.
 */
package com.quasanor.android.fragments.mybids.current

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

class CurrentBidsViewModel(
    private val context: Context
) : NavigationViewModel() {
    /**
     * Each view model instance builds its own repository, and all four requests go through it.
     */
    private val limeRepository: LimeRepository = LimeRepositoryImpl()

    /**
     * Only submitBid and getAcceptedBids set this to true. getBids and startRide never turn it on,
     * yet a failure in either one still sets it to false through onFailure.
     */
    private val _spinner: MutableLiveData<Boolean> = MutableLiveData()
    val spinner: LiveData<Boolean> = _spinner

    /**
     * Holds either the repository's error text or a message from string resources, so observers
     * get a display-ready string in both cases.
     */
    private val _serviceException: MutableLiveData<String> = MutableLiveData()
    val serviceException: LiveData<String> = _serviceException

    private val _listOfRides: MutableLiveData<List<RideRequest>> = MutableLiveData()
    val listOfRides: LiveData<List<RideRequest>> = _listOfRides
    private val _acceptedRides: MutableLiveData<List<RideRequest>> = MutableLiveData()
    val acceptedRides: LiveData<List<RideRequest>> = _acceptedRides

    private val _startNavigation: MutableLiveData<Boolean> = MutableLiveData()
    val startNavigation: LiveData<Boolean> = _startNavigation

    /**
     * Read once, when the view model is built. Every later request reuses this value, even if the
     * stored user changes afterwards.
     */
    val apiToken = run {
        LimeSharedRepositoryImpl(context).loggedInUser.api_token
    }

    /**
     * get list of current Bids
     */
    fun getBids() {
        viewModelScope.launch {
            when (val response =
                limeRepository.getMyBids("Bearer " + apiToken)) {
                is ServiceResult.Success -> {
                    onSuccessOfCurrentOrders(response.data)
                }
                is ServiceResult.Error -> {
                    onFailure(response.exception)
                }
            }
        }
    }
    /**
     * This is the shared error path for all four requests. It hides the spinner before posting the
     * message.
     */
    private fun onFailure(exception: String) {
        showSpinner(false)
        _serviceException.value = exception

    }
    /**
     * A null body leaves the list untouched. When success is 1, the server's ride_requests are
     * published. Any other value, such as 0, publishes an empty list so the view clears its rows.
     * The spinner is not changed here.
     */
    private fun onSuccessOfCurrentOrders(response: MODMyBidsResponse?) {
        response?.let {
            if (it.success == 1) {
                it.data.ride_requests.let { rideItems ->
                    _listOfRides.value = rideItems
                }
            } else {
                _listOfRides.value = emptyList()
            }
        }
    }

    /**
     * manage visibility of spinner
     */
    private fun showSpinner(show: Boolean) {
        _spinner.value = show
    }

    /**
     * function to place the bid amount
     */
    fun submitBid(
        bidAmount: String,
        bookingId: Int
    ) {
        viewModelScope.launch {
            showSpinner(true)
            when (val response =
                limeRepository.submitBid(
                    "Bearer " + apiToken,
                    createBidRequest(
                        bidAmount,
                        bookingId,
                        LimeSharedRepositoryImpl(context).loggedInUser.user_id
                    )
                )) {
                is ServiceResult.Success -> {
                    onSuccessSubmitBid(response.data)
                }
                is ServiceResult.Error -> {
                    onFailure(response.exception)
                }
            }
        }
    }

    /**
     * The spinner is hidden first so that every outcome clears it. A null body does nothing
     * further: no navigation and no message.
     */
    private fun onSuccessSubmitBid(response: MODSubmitBidResponse?) {
        showSpinner(false)
        response?.let {
            if (it.success == 1) {
                // A successful bid leaves this screen through the main-fragment action.
                navigateTo(
                    NavigationDestination(
                        resId = R.id.action_myBidsFragment_to_mainFragment
                    )
                )
            } else {
                _serviceException.value = context.getString(R.string.bid_not_submitted)
            }
        }
    }

    /**
     * Arguments are passed by position, so their order must match the constructor of
     * MODSubmitBidRequest.
     */
    private fun createBidRequest(
        bidAmount: String,
        bookingId: Int,
        userId: Int
    ): MODSubmitBidRequest {
        return MODSubmitBidRequest(bidAmount, bookingId, userId)
    }

    /**
     * function to start ride for the bid selected
     */
    fun startRide(ride: RideRequest) {
        viewModelScope.launch {
            when (val response = limeRepository.startRideTriggered(
                "Bearer " + apiToken, createAcceptStartRequest(
                    ride.booking_id,
                    LimeSharedRepositoryImpl(context).loggedInUser.user_id
                )
            )) {
                is ServiceResult.Success -> {
                    onStartRideResponse(response.data)
                }
                is ServiceResult.Error -> {
                    onFailure(response.exception)
                }
            }
        }
    }

    /**
     * Unlike the other handlers, a null body still reaches the else branch, which then posts a
     * message of its own.
     */
    private fun onStartRideResponse(response: MODStartRideOnBidResponse?) {
        // The server's message is preferred. For example, success 0 with message "x" posts "x".
        // Success 0 with no message falls back to the no_response string.
        if (response != null && response.success == 1) {
            // This only raises a flag. The move itself happens when navigateToRideTracking is
            // called.
            _startNavigation.value = true
        } else {
            _serviceException.value = response?.message ?: context.getString(R.string.no_response)
        }
    }


    /**
     * Arguments are passed by position, booking id first, then user id.
     */
    private fun createAcceptStartRequest(bookingId: Int, userId: Int): MODStartRideOnBidRequest {
        return MODStartRideOnBidRequest(bookingId, userId)
    }

    fun getAcceptedBids() {
        viewModelScope.launch {
            // Turned off again in onSuccessAcceptedBids or onFailure, whichever outcome arrives.
            showSpinner(true)
            when (val response =
                limeRepository.getAcceptedBids("Bearer " + apiToken)) {
                is ServiceResult.Success -> {
                    onSuccessAcceptedBids(response.data)
                }
                is ServiceResult.Error -> {
                    onFailure(response.exception)
                }
            }
        }
    }

    /**
     * Follows the same success rules as onSuccessOfCurrentOrders, but writes acceptedRides. It
     * also hides the spinner that getAcceptedBids turned on.
     */
    private fun onSuccessAcceptedBids(response: MODMyBidsResponse?) {
        showSpinner(false)
        response?.let {
            if (it.success == 1) {
                it.data.ride_requests.let { rideItems ->
                    _acceptedRides.value = rideItems
                }
            } else {
                _acceptedRides.value = emptyList()
            }
        }
    }

    fun navigateToRideTracking() {
        // Cleared once acted on, so a view made again later doesn't move to ride tracking again.
        _startNavigation.value = false
        // The flag is already false when this destination is posted, so an observer of
        // startNavigation that reacts now sees no pending request.
        navigateTo(
            NavigationDestination(
                resId = R.id.trackMyRide
            )
        )
    }

}
