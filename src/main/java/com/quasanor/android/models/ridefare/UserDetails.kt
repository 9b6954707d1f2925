/*
 * Holds a user's id, name, mobile number and picture, with profile_pic typed Any.
 */
package com.quasanor.android.models.ridefare

data class UserDetails(
    val mobno: String,
    val profile_pic: Any,
    val user_id: Int,
    val user_name: String
)
