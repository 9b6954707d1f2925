/*
 * Wraps a Data payload of ride requests together with a message string and an integer success
 * field.
 */
package com.quasanor.android.models.myrides

data class MODMyRidesResponse(
    val data: Data,
    val message: String,
    val success: Int
)
