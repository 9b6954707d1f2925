/*
 * Holds a user id plus FCM id and device token; every field has a default.
 */
package com.quasanor.android.models.main

data class MODFcmUpdateRequest(
    val user_id: Int = 0,
    val fcm_id: String = "",
    val device_token: String = ""
)
