/*
 * Pairs a Data payload with a message and an integer success value.
 */
package com.quasanor.android.models.ridefare

data class MODRideDetailsResponse(
    val data: Data,
    val message: String,
    val success: Int
)
