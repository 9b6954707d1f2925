package com.quasanor.android.apprepository

import com.quasanor.android.models.main.MODFcmUpdateRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Unlike the bid calls, no plus argument is sent; the update runs on Dispatchers.IO.
 */
suspend fun LimeRepositoryImpl.updateFcm( request: MODFcmUpdateRequest)
        = withContext(Dispatchers.IO) { RetrofitCallbackHandler.processCall { limeRepoServices.fcmUpdate(request) } }
