package com.quasanor.android.models.register

import com.quasanor.android.models.login.Userinfo

/**
 * success is 1 with the new driver, signed in, in data; 0 with a message when the mobile number is
 * taken or a field is missing.
 */
data class MODRegisterResponse(
    val success: Int,
    val message: String,
    val data: Userinfo?
)
