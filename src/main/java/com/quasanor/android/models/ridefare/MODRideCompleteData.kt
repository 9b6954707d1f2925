/*
 * Holds driver, fare, ride, user and vehicle details without a review; unlike Data, every field is
 * nullable.
 */
package com.quasanor.android.models.ridefare

import com.dortaro.android.models.ridecomplete.DriverDetails
import com.dortaro.android.models.ridecomplete.VehicleInformation

data class MODRideCompleteData(
        val driver_details: DriverDetails?,
        val fare_breakdown: FareBreakdown?,
        val rideinfo: Rideinfo?,
        val user_details: UserDetails?,
        val vehicle_info: VehicleInformation?
)
