package com.quasanor.android.apprepository

import com.quasanor.android.models.bidsubmit.MODSubmitBidRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Return type is inferred from processCall; the request runs on Dispatchers.IO and suspends the
 * caller.
 */
suspend fun LimeRepositoryImpl.submitBid(plus: String, createBidRequest: MODSubmitBidRequest)
        = withContext(Dispatchers.IO) { RetrofitCallbackHandler.processCall { limeRepoServices.submitBid(plus, createBidRequest) } }
