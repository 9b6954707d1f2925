package com.quasanor.android.apprepository

import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on Dispatchers.IO, so a main-thread caller suspends instead of blocking; plus passes
 * through unchanged.
 */
suspend fun LimeRepositoryImpl.startRideTriggered(plus:String,acceptStartRequest:MODStartRideOnBidRequest)
        = withContext(Dispatchers.IO) { RetrofitCallbackHandler.processCall { limeRepoServices.startRideTriggered(plus, acceptStartRequest) } }
