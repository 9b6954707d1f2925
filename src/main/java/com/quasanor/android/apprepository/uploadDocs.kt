package com.quasanor.android.apprepository

import com.quasanor.android.networkhelper.RetrofitCallbackHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Four RequestBody arguments share one type, so swapping two still compiles; keep them in the
 * service's positional order.
 */
suspend fun LimeRepositoryImpl.uploadDocs(id:RequestBody,license_number:RequestBody,start_date:RequestBody,exp_date:RequestBody,documents:MultipartBody.Part,addressproof:MultipartBody.Part,license_image:MultipartBody.Part) = withContext(Dispatchers.IO) { RetrofitCallbackHandler.processCall
    { limeRepoServices.uploadDocs(id,license_number,start_date,exp_date,documents,addressproof,license_image) } }
