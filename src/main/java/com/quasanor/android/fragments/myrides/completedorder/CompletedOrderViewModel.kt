/*
 * Loads the logged-in user's rides, keeps those whose status is exactly "Completed" and publishes
 * them through listOfRides. It also fetches one ride's details, stores them as JSON in shared
 * storage and navigates to the completed-ride screen. Both requests run in viewModelScope and send
 * a bearer header built from the token read at construction. Both route a ServiceResult.Error
 * message to serviceException.
 */
package com.quasanor.android.fragments.myrides.completedorder

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.apprepository.LimeRepository
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.myrides.MODMyRidesRequest
import com.quasanor.android.models.myrides.MODMyRidesResponse
import com.quasanor.android.models.myrides.RideRequest
import com.quasanor.android.models.ridefare.MODRideCompleteData
import com.quasanor.android.models.ridefare.MODRideDetailsRequest
import com.quasanor.android.models.ridefare.MODRideDetailsResponse
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel
import kotlinx.coroutines.launch

class CompletedOrderViewModel(private val context: Context) : NavigationViewModel() {

    private val limeRepository: LimeRepository = LimeRepositoryImpl()
    private val _spinner = MutableLiveData<Boolean>()
    private val _serviceException = MutableLiveData<String>()
    private val _listOfRides = MutableLiveData<List<RideRequest>?>()
    /**
     * The token is read once when the view model is built, so later requests from this instance
     * keep sending this value.
     */
    val apiToken: String = LimeSharedRepositoryImpl(context).loggedInUser.api_token

    val spinner: LiveData<Boolean> = _spinner
    val serviceException: LiveData<String> = _serviceException
    val listOfRides: LiveData<List<RideRequest>?> = _listOfRides

    fun getCurrentOrders() {
        // viewModelScope cancels the request when the view model is cleared and resumes on the
        // main thread, which the direct `.value` assignments below rely on.
        viewModelScope.launch {
            val result = limeRepository.getCurrentRides(
                "Bearer $apiToken",
                createRideRequest(LimeSharedRepositoryImpl(context).loggedInUser.user_id)
            )
            when (result) {
                is ServiceResult.Success -> {
                    onSuccessOfCurrentOrders(result.data)
                }
                is ServiceResult.Error -> {
                    onFailure(result.exception)
                }
            }
        }
    }

    private fun createRideRequest(userId: Int): MODMyRidesRequest {
        return MODMyRidesRequest(userId)
    }

    private fun onFailure(exception: String) {
        showSpinner(false)
        _serviceException.value = exception
    }

    private fun onSuccessOfCurrentOrders(response: MODMyRidesResponse?) {
        showSpinner(false)
        // A null response posts nothing, leaving listOfRides at its previous value.
        response?.let {
            if (it.success == 1) {
                _listOfRides.value = filterCompletedOrder(it.data.ride_requests)
            } else {
                // When the success flag is anything but 1, an empty list is posted so the screen
                // shows its empty state instead of stale rides.
                _listOfRides.value = emptyList()
            }
        }
    }

    /**
     * This is an exact, case-sensitive match. For statuses [Completed, Upcoming, completed], only
     * the first ride is kept. A null input gives an empty list.
     */
    private fun filterCompletedOrder(rideRequests: List<RideRequest>?): List<RideRequest> {
        val completedRides = arrayListOf<RideRequest>()
        rideRequests?.let {
            for (ride in rideRequests) {
                if (ride.status == COMPLETED) {
                    completedRides.add(ride)
                }
            }
        }
        return completedRides
    }

    private fun showSpinner(show: Boolean) {
        _spinner.value = show
    }

    fun getOrderDetails(bookingId: Int) {
        viewModelScope.launch {
            val result = limeRepository.getRideDetails(
                "Bearer $apiToken", MODRideDetailsRequest(bookingId)
            )
            when (result) {
                is ServiceResult.Success -> {
                    onSuccessRideDetails(result.data)
                }
                is ServiceResult.Error -> {
                    onFailure(result.exception)
                }
            }
        }
    }

    private fun onSuccessRideDetails(data: MODRideDetailsResponse?) {
        // Missing response parts become null fields rather than an error, so navigation still
        // happens. The fifth field is always null from here.
        val modRideComplete = MODRideCompleteData(
            data?.data?.driver_details,
            data?.data?.fare_breakdown,
            data?.data?.rideinfo,
            data?.data?.user_details,
            null
        )
        // The details reach the next screen only through this stored JSON, so it must be written
        // before navigateTo is called.
        LimeSharedRepositoryImpl(context).rideCompletedData = Gson().toJson(modRideComplete)
        navigateTo(NavigationDestination(R.id.completeRideFragment))

    }

    companion object {
        private const val UPCOMING = "Upcoming"
        private const val COMPLETED = "Completed"
    }
}
