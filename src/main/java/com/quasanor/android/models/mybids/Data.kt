/*
 * Wraps the list of ride requests carried inside a bids reply.
 */
package com.quasanor.android.models.mybids

data class Data(
    val ride_requests: List<RideRequest>
)
