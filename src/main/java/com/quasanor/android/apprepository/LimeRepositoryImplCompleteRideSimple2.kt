package com.quasanor.android.apprepository

import com.quasanor.android.models.completeriderequest.MODRideCompleteRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

/**
 * The return type is inferred from processCall, so changing that helper changes what callers get.
 */
suspend fun LimeRepositoryImpl.completeRideSimple2(
    token: String,
    createCompleteRideRequest: MODRideCompleteRequest
) = RetrofitCallbackHandler.processCall {
    limeRepoServices.completeRideSimple(token, createCompleteRideRequest)
}
