/*
 * Immutable holder carrying a single integer driver identifier.
 */
package com.quasanor.android.models.getallrides

data class MODGetAllRideRequest(
    val driver_id: Int
)
