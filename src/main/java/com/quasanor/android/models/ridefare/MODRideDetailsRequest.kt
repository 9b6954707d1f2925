/*
 * Wraps one integer booking id, the only field of this request.
 */
package com.quasanor.android.models.ridefare

data class MODRideDetailsRequest(
        val booking_id: Int
)
