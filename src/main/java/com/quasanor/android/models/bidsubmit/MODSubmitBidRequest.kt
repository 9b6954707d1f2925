/*
 * Holds a bid amount as text plus integer booking and driver ids.
 */
package com.quasanor.android.models.bidsubmit

data class MODSubmitBidRequest(
    val bid_amount: String,
    val booking_id: Int,
    val driver_id: Int
)
