package com.quasanor.android.apprepository

import com.quasanor.android.models.register.MODRegisterRequest
import com.quasanor.android.networkhelper.RetrofitCallbackHandler

internal suspend fun LimeRepositoryImpl.registerDriver(
    body: MODRegisterRequest
): Any? {
    // As with login, no token is sent, and callers must type-check the result.
    return RetrofitCallbackHandler.processCall {
        limeRepoServices.registerDriver(body)
    }
}
