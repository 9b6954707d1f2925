/*
 * Wraps the grouped ride Data together with a text message and an integer success value.
 */
package com.quasanor.android.models.getallrides

data class MODGetAllRideResponse(
    val data: Data,
    val message: String,
    val success: Int
)
