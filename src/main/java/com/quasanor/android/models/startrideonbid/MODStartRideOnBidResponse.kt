package com.quasanor.android.models.startrideonbid

/**
 * success is 1 when the ride moved on; otherwise message says why not.
 */
data class MODStartRideOnBidResponse(
    val success: Int,
    val message: String?
)
