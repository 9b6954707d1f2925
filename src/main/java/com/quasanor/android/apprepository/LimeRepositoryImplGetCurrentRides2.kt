package com.quasanor.android.apprepository

import com.quasanor.android.models.myrides.MODMyRidesRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

/**
 * The request is forwarded as given, with no fields checked here.
 */
suspend fun LimeRepositoryImpl.getCurrentRides2(token: String, request: MODMyRidesRequest) =
    RetrofitCallbackHandler.processCall {
        limeRepoServices.getMyCurrentRides(token, request)
    }
