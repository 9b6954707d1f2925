/*
 * Loads the logged-in user's current ride requests, keeps those that are not "Upcoming" or
 * "Completed", and lets the user accept or start a ride by its booking id. Each public action
 * launches a coroutine in viewModelScope, calls LimeRepository with a bearer token, and branches
 * on ServiceResult: Success goes to a per-action handler and Error goes to onFailure. Results
 * reach the UI only through LiveData: the ride list, error text, the spinner flag, and the
 * acceptRide and startNavigation flags. The fragment must call rideAcceptedShown or
 * navigationStarted after it acts on those flags.
 */
package com.quasanor.android.fragments.myrides.neworder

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
import com.quasanor.android.ui.navigationui.NavigationViewModel
import kotlinx.coroutines.launch

class NewOrderViewModel(private val context: Context) : NavigationViewModel(){
    private val limeRepository: LimeRepository = LimeRepositoryImpl()
    private val _spinner = MutableLiveData<Boolean>()
    val spinner: LiveData<Boolean> = _spinner
    private val _serviceException = MutableLiveData<String>()
    val serviceException: LiveData<String> = _serviceException
    private val _listOfRides = MutableLiveData<List<RideRequest>>()
    val listOfRides: LiveData<List<RideRequest>> = _listOfRides
    companion object {
        private const val UPCOMING = "Upcoming"
        private const val COMPLETED = "Completed"
    }
    /**
     * Read once when the view model is built, while user_id is read again from shared storage on
     * every request.
     */
    val apiToken = LimeSharedRepositoryImpl(context).loggedInUser.api_token
    fun getCurrentOrders() {
        viewModelScope.launch {
            val response = limeRepository.getCurrentRides(
                "Bearer $apiToken",createRideRequest(
                    LimeSharedRepositoryImpl(
                        context
                    ).loggedInUser.user_id
                )
            )
            // Only Success and Error are handled; any other ServiceResult leaves every LiveData
            // unchanged.
            if(response is ServiceResult.Success){
                onSuccessOfCurrentOrders(response.data)
            } else if(response is ServiceResult.Error){
                onFailure(response.exception)
            }
        }
    }

    private fun createRideRequest(userId : Int): MODMyRidesRequest {
        return  MODMyRidesRequest(userId)
    }

    private fun onFailure(exception: String) {
        showSpinner(false)
        _serviceException.value = exception
    }

    /**
     * A null response hides the spinner but keeps the previous list. If success is anything other
     * than 1, the list is set to empty so observers clear what they show.
     */
    private fun onSuccessOfCurrentOrders(myRidesResponse: MODMyRidesResponse?) {
        showSpinner(false)
        myRidesResponse?.let{
            if(it.success == 1){
                 _listOfRides.value = filterNewOrder(it.data.ride_requests)
            }else{
                _listOfRides.value = emptyList()
            }
        }
    }

    // Keeps only the rides that are neither upcoming nor completed.
    private fun filterNewOrder(arrayList: List<RideRequest>): List<RideRequest> {
        val listOfRideRequests = arrayListOf<RideRequest>()
        // Statuses are compared exactly and case-sensitively: for Pending, Upcoming, Accepted,
        // Completed the result is Pending, Accepted, while a lowercase "upcoming" would be kept.
        for(i in 0 until arrayList.size){
            if(arrayList[i].status != UPCOMING && arrayList[i].status != COMPLETED){
                listOfRideRequests.add(arrayList[i])
            }
        }
        return listOfRideRequests
    }
    private fun showSpinner(value: Boolean) {
        _spinner.value = value
    }

    fun startRide(rideInfo : RideRequest){
        viewModelScope.launch {
            val response = limeRepository.startRideTriggered(
                "Bearer $apiToken",
                acceptStartRequest(
                    rideInfo.booking_id, LimeSharedRepositoryImpl(
                        context
                    ).loggedInUser.user_id
                )
            )
            if(response is ServiceResult.Success){
                onStartRideResponse(response.data)
            } else if(response is ServiceResult.Error){
                onFailure(response.exception)
            }
        }
    }

    /**
     * Unlike onSuccessOfCurrentOrders, this does not touch the spinner. A null body reports the
     * no_response string resource, and success other than 1 reports the server's message.
     */
    private fun onStartRideResponse(startRideOnBidResponse: MODStartRideOnBidResponse?) {
        startRideOnBidResponse?.let{
            if(it.success == 1){
                // Stays true until navigationStarted, so an observer that subscribes later still
                // receives it.
                _startNavigation.value = true
            }else{
               _serviceException.value = it.message
            }
        } ?: run {
            _serviceException.value = context.getString(R.string.no_response)
        }
    }
    /**
     * Accept and start use the same request shape, and the caller passes the logged-in user's id
     * as driverId.
     */
    private fun acceptStartRequest(bookingId : Int , driverId : Int): MODStartRideOnBidRequest {
        return  MODStartRideOnBidRequest(bookingId, driverId)
    }
    /**
     * Mirrors startRide, but a success with flag 1 raises acceptRide instead of startNavigation;
     * failures go through the same onFailure and serviceException path.
     */
    fun acceptRide(rideInfo : RideRequest){
        viewModelScope.launch {
            val response = limeRepository.acceptRideTriggered(
                "Bearer $apiToken",
                acceptStartRequest(
                    rideInfo.booking_id, LimeSharedRepositoryImpl(
                        context
                    ).loggedInUser.user_id
                )
            )
            if(response is ServiceResult.Success){
                onAcceptRideResponse(response.data)
            } else if(response is ServiceResult.Error){
                onFailure(response.exception)
            }
        }
    }
    private fun onAcceptRideResponse(startRideOnBidResponse: MODStartRideOnBidResponse?) {
        startRideOnBidResponse?.let{
            if(it.success == 1){
                _acceptRide.value = true
            }else{
                _serviceException.value = it.message
            }
        } ?: run {
            _serviceException.value = context.getString(R.string.no_response)
        }
    }
    /** Clear acceptRide and startNavigation once the fragment has acted on them. */
    fun rideAcceptedShown() {
        // Only acceptRide is reset here; startNavigation is cleared separately by
        // navigationStarted.
        _acceptRide.value = false
    }
    fun navigationStarted() {
        _startNavigation.value = false
    }
    /**
     * Stays true after an accepted response until rideAcceptedShown resets it, so the fragment
     * sees it once and must clear it to avoid acting again on re-subscription.
     */
    private val _acceptRide = MutableLiveData<Boolean>()
    val acceptRide: LiveData<Boolean> = _acceptRide

    /**
     * Private to this class and set only by onStartRideResponse and navigationStarted.
     */
    private val _startNavigation = MutableLiveData<Boolean>()
    val startNavigation: LiveData<Boolean> = _startNavigation
}
