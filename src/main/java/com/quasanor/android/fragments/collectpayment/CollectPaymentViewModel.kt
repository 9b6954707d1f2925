/*
 * Submits a payment confirmation for a booking and reports the outcome to the screen through three
 * LiveData streams: a spinner flag, an error message and a completion flag. submitPayment reads
 * the stored user's token, turns the spinner on, calls the repository inside viewModelScope, and
 * routes the result to a success or failure handler. Each handler turns the spinner off before
 * publishing its result. Navigation to the main screen is separate and is left for the caller to
 * trigger.
 */
package com.quasanor.android.fragments.collectpayment

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.quasanor.android.R
import com.quasanor.android.apprepository.LimeRepository
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.confirmpayment.MODConfirmPaymentRequest
import com.quasanor.android.models.confirmpayment.MODConfirmPaymentResponse
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel

import kotlinx.coroutines.launch

class CollectPaymentViewModel(private val context: Context) : NavigationViewModel() {

    private val _spinner = MutableLiveData<Boolean>()
    val spinner: LiveData<Boolean>
        get() = _spinner

    private val _serviceException = MutableLiveData<String>()
    val serviceException: LiveData<String>
        get() = _serviceException

    private val _paymentCompleted = MutableLiveData<Boolean>()
    val paymentCompleted: LiveData<Boolean>
        get() = _paymentCompleted

    private val limeRepository: LimeRepository = LimeRepositoryImpl()

    fun submitPayment(bookingId: Int) {
        viewModelScope.launch {

            // The token is read from shared storage again on each call instead of being kept in a
            // field.
            val accessToken = LimeSharedRepositoryImpl(context).loggedInUser.api_token
            showSpinner(true)
            val result = limeRepository.confirmPayment(
                "Bearer " + accessToken,
                confirmPaymentRequest(bookingId)
            )
            // viewModelScope runs on the main dispatcher, which the `.value` setters in both
            // handlers need.
            when(result) {
                is ServiceResult.Success -> {
                    onSuccessPayment(result.data)
                }
                is ServiceResult.Error -> {
                    onFailure(result.exception)
                }
            }
        }
    }

    /**
     * A null response turns the spinner off but publishes nothing else. A success of 1 marks the
     * payment completed, and any other value shows the server's message as an error.
     */
    private fun onSuccessPayment(response: MODConfirmPaymentResponse?) {
        showSpinner(false)
        response?.apply {
            if (success == 1) {
                _paymentCompleted.value = true
            } else {
                _serviceException.value = message
            }
        }
    }

    private fun onFailure(exception: String) {
        showSpinner(false)
        _serviceException.value = exception
    }

    private fun confirmPaymentRequest(bookingId: Int): MODConfirmPaymentRequest {
        return MODConfirmPaymentRequest(booking_id = bookingId)
    }

    private fun showSpinner(show: Boolean) {
        _spinner.value = show
    }

    fun navigateToMain() {
        navigateTo(NavigationDestination(R.id.action_collectPaymentFragment_to_mainFragment))
    }
}
