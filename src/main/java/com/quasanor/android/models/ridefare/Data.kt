/*
 * Groups a ride's fare, review, ride info, user details and driver details into one value.
 */
package com.quasanor.android.models.ridefare

import com.dortaro.android.models.ridecomplete.DriverDetails

data class Data(
    val fare_breakdown: FareBreakdown,
    val ride_review: RideReview,
    val rideinfo: Rideinfo,
    val user_details: UserDetails,
    val driver_details: DriverDetails
)
