/*
 * Holds a driver's id and name, with picture and ratings typed as Any.
 */
package com.dortaro.android.models.ridecomplete

data class DriverDetails(
    val driver_id: Int,
    val driver_name: String,
    val profile_pic: Any,
    val ratings: Any
)
