/*
 * Wraps one nested Data record together with a text message and integer success code.
 */
package com.quasanor.android.models.completeriderequest

data class MODRideCompleteResponse(
    val data: Data,
    val message: String,
    val success: Int
)
