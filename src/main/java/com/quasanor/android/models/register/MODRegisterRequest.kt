package com.quasanor.android.models.register

/**
 * A new driver: display name, mobile number (the login id) and password.
 */
data class MODRegisterRequest(
    val name: String,
    val mobile: String,
    val password: String
)
