/*
 * Groups rides into three lists, where only the completed list has a typed element.
 */
package com.quasanor.android.models.getallrides

data class Data(
    val cancelled_rides: List<Any>,
    val completed_rides: List<CompletedRide>,
    val upcoming_rides: List<Any>
)
