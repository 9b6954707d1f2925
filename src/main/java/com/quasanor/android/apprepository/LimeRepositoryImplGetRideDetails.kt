package com.quasanor.android.apprepository

import com.quasanor.android.models.ridefare.MODRideDetailsRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

internal suspend fun LimeRepositoryImpl.getRideDetails(
    token: String,
    body: MODRideDetailsRequest
): Any? {
    return RetrofitCallbackHandler.processCall {
        // The token goes first and the body second, matching the service's parameter order.
        limeRepoServices.getRideDetails(token,body)
    }
}
