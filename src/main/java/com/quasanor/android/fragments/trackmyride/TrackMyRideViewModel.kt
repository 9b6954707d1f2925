/*
 * Finishes an in-progress ride and reports the outcome through LiveData. completeRide builds a
 * completion request from the ride's booking id and distance, the stored coordinates and a
 * geocoded address, then sends it with the bearer token. The repository result goes to
 * onSuccessRideComplete or onFailure. Both of those clear the spinner that completeRide raised,
 * then publish either rideCompleted or a serviceException message. navigateToDashBoard is
 * independent of this flow and only issues a navigation action.
 */
package com.quasanor.android.fragments.trackmyride

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quasanor.android.R
import com.quasanor.android.apprepository.LimeRepository
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.completeriderequest.MODRideCompleteRequest
import com.quasanor.android.models.completeriderequest.MODRideCompleteResponse
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackMyRideViewModel(private val context: Context) : NavigationViewModel() {
    private val limeRepository: LimeRepository = LimeRepositoryImpl()
    /**
     * The token and coordinates are read once, when the view model is built, so a location stored
     * later is not seen by this instance.
     */
    private val apiToken = LimeSharedRepositoryImpl(context).loggedInUser.api_token
    private val currentLat = LimeSharedRepositoryImpl(context).currentLat?.toDouble()
    private val currentLng = LimeSharedRepositoryImpl(context).currentLng?.toDouble()
    private val drivingTime: String = ""

    private val _spinner = MutableLiveData<Boolean>()
    val spinner: LiveData<Boolean> = _spinner

    private val _serviceException = MutableLiveData<String>()
    val serviceException:LiveData<String> = _serviceException

    private val _rideCompleted = MutableLiveData<Boolean>()
    val rideCompleted:LiveData<Boolean> = _rideCompleted

    /**
     * A null ride does nothing. Only ride types "Bid" or "Order", matched ignoring case, send a
     * request. Any other type sends nothing and posts no result.
     */
    fun completeRide(rideDetails: RideRequest?) {
        rideDetails?.let {
            viewModelScope.launch {
                showSpinner(true)
                val rideType = LimeSharedRepositoryImpl(context).currentRideType
                if (rideType.equals("Bid", true)) {
                    // The address lookup runs on the IO dispatcher, and the coroutine then resumes
                    // on the view model's main dispatcher. That is why the handlers below can
                    // assign LiveData values directly.
                    val result = limeRepository.completeRide(
                        token = "Bearer $apiToken",
                        createCompleteRideRequest = createCompleteRideRequest(
                            it.booking_id,
                            it.distance,
                            currentLat,
                            currentLng,
                            // The geocoder may ask the network: off the main thread.
                            withContext(Dispatchers.IO) { getCurrentAddress(currentLat ?: -13.966920,currentLng ?: 33.787250) },
                            drivingTime
                        )
                    )

                    when (result) {
                        is ServiceResult.Success -> onSuccessRideComplete(result.data)
                        is ServiceResult.Error -> onFailure(result.exception)
                    }
                } else if (rideType.equals("Order", true)) {
                    val result = limeRepository.completeRide(
                        token = "Bearer $apiToken",
                        createCompleteRideRequest = createCompleteRideRequest(
                            it.booking_id,
                            it.distance,
                            currentLat,
                            currentLng,
                            // The geocoder may ask the network: off the main thread.
                            withContext(Dispatchers.IO) { getCurrentAddress(currentLat ?: -13.966920,currentLng ?: 33.787250) },
                            drivingTime
                        )
                    )

                    when (result) {
                        is ServiceResult.Success -> onSuccessRideComplete(result.data)
                        is ServiceResult.Error -> onFailure(result.exception)
                    }
                }
            }
        }
    }


    /**
     * A null response only hides the spinner and publishes nothing. Only success equal to 1 counts
     * as completed; any other value publishes the server message as an error.
     */
    private fun onSuccessRideComplete(response: MODRideCompleteResponse?) {
        showSpinner(false)
        response?.let {
            if (response.success == 1) {
                _rideCompleted.value = true
            }else {
                _serviceException.value = response.message
            }
        }
    }

    /**
     * The message is posted as given, so a null exception string reaches observers as null.
     */
    private fun onFailure(exception: String?) {
        showSpinner(false)
        _serviceException.value = exception
    }

    // Falls back to fixed default coordinates when no location is stored.
    private fun createCompleteRideRequest(
        bookingId: Int,
        distance: Double,
        currentLat: Double?,
        currentLng: Double?,
        currentAddress: String,
        drivingTime: String
    ): MODRideCompleteRequest {
        // The constructor's argument order differs from this method's parameters: driving time
        // comes before the address. Distance is truncated, not rounded, so 12.9 becomes 12.
        return MODRideCompleteRequest(
            bookingId,
            drivingTime,
            currentAddress,
            currentLat ?: -13.966920,
            currentLng ?: 33.787250,
            distance.toInt()
        )
    }

    private fun showSpinner(show: Boolean) {
        _spinner.value = show
    }

    /**
     * Returns an empty string when the geocoder finds nothing or throws. An empty result list
     * makes addresses[0] throw, and the catch turns that into the same empty result. The call
     * blocks, which is why completeRide runs it off the main thread.
     */
    private fun getCurrentAddress(lat: Double, long: Double): String {
        val geocoder = Geocoder(context, Locale.getDefault())
        var addressString = ""
        try {
            val addresses: List<Address> = geocoder.getFromLocation(lat, long, 1)
            if (addresses == null) {
                Log.w("My Current loc", "No Address returned!")
            } else {
                val returnedAddress = addresses[0]
                val strReturnedAddress = StringBuilder("")

                // The range includes maxAddressLineIndex, and every line gets a trailing newline,
                // so lines "A" and "B" give "A\nB\n". An index of -1 makes the range empty.
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n")
                }
                addressString = strReturnedAddress.toString()
                Log.w("My Current loc", strReturnedAddress.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("My Current loc", "Cannot get Address!")
        }
        return addressString
    }

    /**
     * Only queues a navigation event through navigateTo; nothing here checks that the ride was
     * completed first.
     */
    fun navigateToDashBoard() {
        navigateTo(
            NavigationDestination(R.id.action_trackMyRide_to_collectPaymentFragment)
        )
    }
}
