/*
 * Carries booking id, driving time text, end address, end coordinates and whole-number total
 * kilometres.
 */
package com.quasanor.android.models.completeriderequest

data class MODRideCompleteRequest(
    val booking_id: Int,
    val driving_time: String,
    val end_address: String,
    val end_lat: Double,
    val end_long: Double,
    val total_kms: Int
)
