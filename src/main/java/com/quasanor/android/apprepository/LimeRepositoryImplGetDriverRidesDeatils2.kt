package com.quasanor.android.apprepository

import com.quasanor.android.models.getallrides.MODGetAllRideRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

/**
 * Token and request go unchanged to getDriverRidesDeatils, and the result type follows
 * processCall.
 */
suspend fun LimeRepositoryImpl.getDriverRidesDeatils2(
    token: String,
    driverRideDetailsRequest: MODGetAllRideRequest
) = RetrofitCallbackHandler.processCall {
    limeRepoServices.getDriverRidesDeatils(token, driverRideDetailsRequest)
}
