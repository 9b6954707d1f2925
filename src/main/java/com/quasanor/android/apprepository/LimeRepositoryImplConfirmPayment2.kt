package com.quasanor.android.apprepository

import com.quasanor.android.models.confirmpayment.MODConfirmPaymentRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

/**
 * The token and request pass to confirmPayment unchanged, and processCall handles the response.
 */
suspend fun LimeRepositoryImpl.confirmPayment2(
    token: String,
    confirmPaymentRequest: MODConfirmPaymentRequest
) = RetrofitCallbackHandler.processCall {
    limeRepoServices.confirmPayment(token, confirmPaymentRequest)
}
