/*
 * Holds the list of RideRequest entries carried inside a MODMyRidesResponse.
 */
package com.quasanor.android.models.myrides

data class Data(
    val ride_requests: List<RideRequest>
)
