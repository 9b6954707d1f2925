package com.quasanor.android.models.login

/**
 * success is 1 with the signed-in driver in data; 0 with only a message for wrong credentials.
 */
data class MODLoginResponse(
    val success: Int,
    val message: String,
    val data: Userinfo?
)
