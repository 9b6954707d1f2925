package com.quasanor.android.apprepository

import com.quasanor.android.networkhelper.RetrofitCallbackHandler

/**
 * Only the token is sent, and the service call runs inside processCall.
 */
suspend fun LimeRepositoryImpl.getAcceptedBids2(token: String) = RetrofitCallbackHandler.processCall {
    limeRepoServices.getAcceptedBids(token)
}
