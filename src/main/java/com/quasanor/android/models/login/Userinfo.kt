package com.quasanor.android.models.login

/**
 * The signed-in driver; api_token goes into the Bearer header of later calls.
 */
data class Userinfo(
    val api_token: String,
    val user_id: Int,
    val user_name: String
)
