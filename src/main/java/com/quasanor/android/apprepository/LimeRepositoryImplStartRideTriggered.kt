package com.quasanor.android.apprepository

import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

internal suspend fun LimeRepositoryImpl.startRideTriggered(rideId:String,acceptStartRequest: MODStartRideOnBidRequest): Any? {
    return RetrofitCallbackHandler.processCall {
        // Forwards to startRideOnBid, not a same-named service call; rideId and the request pass
        // through in order.
        limeRepoServices.startRideOnBid(rideId,acceptStartRequest)
    }
}
