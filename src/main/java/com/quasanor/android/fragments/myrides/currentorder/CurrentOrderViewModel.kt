/*
 * Loads the logged-in user's rides, keeps only those whose status is upcoming, and lets the user
 * accept or start one. Each public action launches a coroutine in viewModelScope and calls the
 * repository with a bearer token and a request built from the stored user id. It then routes the
 * ServiceResult to a handler that writes LiveData. Errors from every call share one
 * serviceException stream. A successful start sets startNavigation, and navigateToRideTracking
 * must then be called to clear that flag and move to the ride tracking destination.
 */
package com.quasanor.android.fragments.myrides.currentorder

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quasanor.android.R
import com.quasanor.android.apprepository.LimeRepository
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.myrides.MODMyRidesRequest
import com.quasanor.android.models.myrides.MODMyRidesResponse
import com.quasanor.android.models.myrides.RideRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidResponse
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel
import kotlinx.coroutines.launch

class CurrentOrderViewModel(private val context: Context) :
    NavigationViewModel() {
    private val limeRepository: LimeRepository = LimeRepositoryImpl()
    private val _spinner = MutableLiveData<Boolean>()
    val spinner: LiveData<Boolean> = _spinner
    private val _serviceException = MutableLiveData<String>()
    val serviceException: LiveData<String> = _serviceException
    private val _listOfRides = MutableLiveData<List<RideRequest>>()
    val listOfRides: LiveData<List<RideRequest>> = _listOfRides
    /**
     * Read once when the view model is built, so every request in its life uses this token, while
     * the user id is read again on each call.
     */
    val apiToken: String = LimeSharedRepositoryImpl(context).loggedInUser.api_token
    private val _startNavigation = MutableLiveData<Boolean>()
    val startNavigation: LiveData<Boolean> = _startNavigation
    private val _acceptRide = MutableLiveData<Boolean>()
    val acceptRide: LiveData<Boolean> = _acceptRide

    fun getCurrentOrders() {
        viewModelScope.launch {

            // viewModelScope runs on the main dispatcher, so the handlers below can set LiveData
            // values directly after the suspending call returns.
            val token = "Bearer $apiToken"
            when (val response = limeRepository.getCurrentRides(token, createRideRequest(
                LimeSharedRepositoryImpl(context).loggedInUser.user_id))) {
                is ServiceResult.Success -> onSuccessOfCurrentOrders(response.data)
                is ServiceResult.Error -> onFailure(response.exception)
            }
        }
    }

    private fun createRideRequest(id: Int): MODMyRidesRequest {
        return MODMyRidesRequest(id)
    }

    /**
     * Hides the spinner and posts the error text, and every failed repository call in this class
     * ends here.
     */
    private fun onFailure(exception: String) {
        showSpinner(false)
        _serviceException.value = exception
    }

    /**
     * A null response leaves the list as it was. A success code of 1 gives the filtered rides, and
     * any other code gives an empty list.
     */
    private fun onSuccessOfCurrentOrders(response: MODMyRidesResponse?) {
        showSpinner(false)
        if (response != null) {
            when (response.success) {
                1 -> _listOfRides.value = filterUpcomingOrder(response.data.ride_requests)
                else -> _listOfRides.value = emptyList()
            }
        }
    }

    // Keeps only the rides whose status is still upcoming.
    private fun filterUpcomingOrder(rideRequests: List<RideRequest>): List<RideRequest> {
        // The match is exact and case-sensitive, so statuses Upcoming, Completed and upcoming keep
        // only the first ride.
        val ridesList = mutableListOf<RideRequest>()
        for (ride in rideRequests) {
            if(ride.status == UPCOMING){
                ridesList.add(ride)
            }
        }
        return ridesList
    }

    private fun showSpinner(value: Boolean) {
        _spinner.value = value
    }

    /**
     * An Error result goes to the shared onFailure, while a Success result that carries a
     * rejection posts its message through onStartRideResponse.
     */
    fun startRide(ride: RideRequest) {
        viewModelScope.launch {
            val token = "Bearer $apiToken"
            when (val response = limeRepository.startRideTriggered(token, acceptStartRequest(
                ride.booking_id, LimeSharedRepositoryImpl(context).loggedInUser.user_id))) {
                is ServiceResult.Success -> onStartRideResponse(response.data)
                is ServiceResult.Error -> onFailure(response.exception)
            }
        }
    }

    private fun onStartRideResponse(response: MODStartRideOnBidResponse?) {
        // A null response still lands here and posts a message of its own.
        if (response != null && response.success==1){
            _startNavigation.value = true
        }else{
            _serviceException.value = response?.message ?: context.getString(R.string.no_response)
        }
    }

    /**
     * Kept apart from startNavigation, so the observer decides when to move to ride tracking. The
     * flag is cleared here, so a view made again later doesn't move to ride tracking again.
     */
    fun navigateToRideTracking() {
        _startNavigation.value = false
        navigateTo(NavigationDestination(R.id.trackMyRide))
    }

    /**
     * Used by both startRide and acceptRide, and both send the ride's booking id with the current
     * user id.
     */
    private fun acceptStartRequest(booking_id: Int, user_id: Int): MODStartRideOnBidRequest {
        return MODStartRideOnBidRequest(
            booking_id,
            user_id
        )
    }

    fun acceptRide(ride: RideRequest) {
        viewModelScope.launch {
            val token = "Bearer $apiToken"
            when (val response = limeRepository.acceptRideTriggered(token, acceptStartRequest(
                ride.booking_id, LimeSharedRepositoryImpl(context).loggedInUser.user_id))) {
                is ServiceResult.Success -> onAcceptRideResponse(response.data)
                is ServiceResult.Error -> onFailure(response.exception)
            }
        }
    }

    /**
     * Unlike startNavigation, acceptRide is not reset anywhere in this class, so an observer
     * attached later still receives true.
     */
    private fun onAcceptRideResponse(response: MODStartRideOnBidResponse?) {
        if (response != null && response.success==1){
            _acceptRide.value = true
        }else{
            _serviceException.value = response?.message ?: context.getString(R.string.no_response)
        }
    }

    companion object{
        private const val COMPLETED = "Completed"
        private const val UPCOMING = "Upcoming"

    }

}
