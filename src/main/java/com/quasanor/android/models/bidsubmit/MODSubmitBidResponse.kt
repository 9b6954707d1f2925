/*
 * Pairs a text message with an integer success code; no other fields.
 */
package com.quasanor.android.models.bidsubmit

data class MODSubmitBidResponse(
    val message: String,
    val success: Int
)
