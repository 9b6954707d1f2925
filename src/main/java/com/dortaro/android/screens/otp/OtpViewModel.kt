/*
 * Checks that an OTP was entered and reports the result through two LiveData streams that a screen
 * can observe.
 */
package com.dortaro.android.screens.otp

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quasanor.android.R

class OtpViewModel(private val context: Context): ViewModel() {

    private var _progress = MutableLiveData<Boolean>()
    var progress : LiveData<Boolean> = _progress

    private var _otpError = MutableLiveData<String>()
    var otpError : LiveData<String> = _otpError

    /**
     * Null and "" both fail, but a blank "  " passes. On success the earlier error is left in
     * place, so observers keep its last value and progress true is the only success signal.
     */
    fun validate(enteredOtp: String?) {
        if (TextUtils.isEmpty(enteredOtp)) {
            _otpError.value = context.getString(R.string.enter_otp_error)
            _progress.value = false
        } else {
            _progress.value = true
        }
    }
}
