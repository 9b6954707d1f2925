/*
 * Holds a vehicle's name and number, each null unless supplied.
 */
package com.dortaro.android.models.ridecomplete

data class VehicleInformation(
    val vehicle_name: String? = null,
    val vehicle_number: String? = null
)
