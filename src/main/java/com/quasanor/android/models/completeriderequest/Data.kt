/*
 * Groups four nested records: fare breakdown, ride review, ride info and user details.
 */
package com.quasanor.android.models.completeriderequest

data class Data(
    val fare_breakdown: FareBreakdown,
    val ride_review: RideReview,
    val rideinfo: Rideinfo,
    val user_details: UserDetails
)
