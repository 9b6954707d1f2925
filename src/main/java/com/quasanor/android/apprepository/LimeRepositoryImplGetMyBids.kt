package com.quasanor.android.apprepository

import com.quasanor.android.networkhelper.RetrofitCallbackHandler

internal suspend fun LimeRepositoryImpl.getMyBids(driverId:String): Any? {
    // The result is untyped Any?, so callers must check its type before use.
    return RetrofitCallbackHandler.processCall {
        limeRepoServices.getMyBids(driverId)
    }
}
