package com.quasanor.android.models.startrideonbid

/**
 * Accepting and starting a ride both send the booking id, then the driver's id.
 */
data class MODStartRideOnBidRequest(
    val booking_id: Int,
    val driver_id: Int
)
