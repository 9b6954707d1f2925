/*
 * Holds a user's id and name, with profile_pic typed Any.
 */
package com.quasanor.android.models.completeriderequest

data class UserDetails(
    val profile_pic: Any,
    val user_id: Int,
    val user_name: String
)
