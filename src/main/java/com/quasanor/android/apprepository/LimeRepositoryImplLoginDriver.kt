package com.quasanor.android.apprepository

import com.quasanor.android.models.login.MODLoginRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

internal suspend fun LimeRepositoryImpl.loginDriver(
    body: MODLoginRequest
): Any? {
    // Only the request body is sent, and no token is passed for login.
    return RetrofitCallbackHandler.processCall {
        limeRepoServices.loginDriver(body)
    }
}
