package com.quasanor.android.models.login

/**
 * The driver signs in with the registered mobile number and password.
 */
data class MODLoginRequest(
    val mobile: String,
    val password: String
)
