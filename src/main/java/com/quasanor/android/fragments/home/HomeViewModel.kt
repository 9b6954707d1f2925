/*
 * Loads the signed-in driver's rides from the repository and publishes the total earnings, today's
 * earnings and any error text as LiveData, and sends navigation events to the rides, bids,
 * tracking and completed-rides screens. getTotalEarnedAmount runs in viewModelScope, builds a
 * bearer token and a request from the stored user, and hands the result to onGetRidesDetails or to
 * onFailure. A successful response goes on to calculateTotalEarnedAmount, which sets both amounts
 * together.
 */
package com.quasanor.android.fragments.home

import android.content.Context
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quasanor.android.MyRidesDestination
import com.quasanor.android.R
import com.quasanor.android.apprepository.LimeRepository
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.getallrides.CompletedRide
import com.quasanor.android.models.getallrides.MODGetAllRideRequest
import com.quasanor.android.models.getallrides.MODGetAllRideResponse
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

class HomeViewModel(private val context : Context) : NavigationViewModel() {
  private val limeRepository: LimeRepository = LimeRepositoryImpl()
  /**
   * Read once when the view model is built, so every request made by this instance uses this
   * token.
   */
  val apiToken = LimeSharedRepositoryImpl(context).loggedInUser.api_token
  private val _spinner = MutableLiveData<Boolean>()
  val spinner: LiveData<Boolean> = _spinner

  private val _serviceException = MutableLiveData<String?>()
  val serviceException : LiveData<String?> = _serviceException

  private val _totalAmount = MutableLiveData<Int>()
  val totalAmount: LiveData<Int> = _totalAmount

  private val _todayAmount = MutableLiveData<Int>()
  val todayAmount: LiveData<Int> = _todayAmount

  fun navigateToMyRides() =
      navigateTo(NavigationDestination(R.id.action_mainFragment_to_myRidesFragment))

  fun navigateMyBids() =
      navigateTo(NavigationDestination(R.id.action_mainFragment_to_myBidsFragment))

  fun navigateToTrackMyRide() =
      navigateTo(NavigationDestination(R.id.trackMyRide))


  fun getTotalEarnedAmount() {
    viewModelScope.launch {
      val token = "Bearer $apiToken"
      // Unlike the token, the user id is read from the shared repository again on each call.
      val rideRequest = driverRideDetailsRequest(LimeSharedRepositoryImpl(context).loggedInUser.user_id)
     when(val result = limeRepository.getDriverRidesDetails(token, rideRequest)){
       is ServiceResult.Success->{
         onGetRidesDetails(result.data)
       }
       is ServiceResult.Error->{
         onFailure(result.exception)
       }
     }
    }
  }

  private fun onGetRidesDetails(data: MODGetAllRideResponse?) {
    // A response counts as good only when it is present and success equals 1; otherwise its
    // message is posted, which is null when the response itself is null.
    if(null != data && data.success==1){
      calculateTotalEarnedAmount(data.data.completed_rides)
    }else{
      _serviceException.value = data?.message
    }
  }

  /**
   * Every completed ride adds to the total, and only rides dated today add to today's amount; for
   * example, 100 today and 50 last week give total 150 and today 100.
   */
  private fun calculateTotalEarnedAmount(completed_rides: List<CompletedRide>) {
    var todayAmount = 0
    var totalAmount  = 0
    for(driverRide in completed_rides){
      totalAmount += driverRide.amount.toInt()
      // journey_date must be in dd/MM/yyyy form, and isToday compares the parsed time against the
      // device's current date.
      val date = SimpleDateFormat("dd/MM/yyyy").parse(driverRide.journey_date)
      date?.let {
        if(DateUtils.isToday(it.time))
        todayAmount += driverRide.amount.toInt()
      }

    }
    // Setting value directly works here because viewModelScope runs on the main dispatcher.
    _todayAmount.value = todayAmount
    _totalAmount.value = totalAmount
  }

  private fun onFailure(serviceException: String?) {
    // Clears the spinner before posting the error so the screen stops showing progress.
    showSpinner(false)
    _serviceException.value = serviceException
  }

  private fun driverRideDetailsRequest(user_id: Int) : MODGetAllRideRequest {
    return MODGetAllRideRequest(user_id)
  }

  private fun showSpinner(visible: Boolean) {
    _spinner.value = visible
  }

  fun navigateToCompleteRides() {
    navigateTo(MyRidesDestination(2))
  }
}
