/*
 * Describes one ride with an integer booking_id and plain strings; dates, times, coordinates,
 * distance and totalprice are kept as String, so callers must parse them before doing arithmetic
 * or comparison.
 */
package com.quasanor.android.models.myrides

/**
 * The source point is lattitude and longitude, and the destination point is the dest_ prefixed
 * pair.
 */
data class RideRequest(
    val book_date: String,
    val book_time: String,
    val booking_id: Int,
    val dest_address: String,
    val journey_date: String,
    val journey_time: String,
    val lattitude: String,
    val longitude: String,
    val dest_lattitude: String,
    val dest_longitude: String,
    val source_address: String,
    val status: String,
    val user_name: String,
    val vehicle_name: String,
    val vehicle_number: String,
    val distance: String,
    val totalprice: String
)
