/*
 * One ride request with bid, booking, journey, route and vehicle details; amounts, weight and
 * coordinates are strings while distance is a Double.
 */
package com.quasanor.android.models.mybids

data class RideRequest(
    val bidamount: String,
    val book_date: String,
    val book_time: String,
    val booking_id: Int,
    val dest_address: String,
    val distance: Double,
    val journey_date: String,
    val journey_time: String,
    val lattitude: String,
    val longitude: String,
    val source_address: String,
    val status: String,
    val user_name: String,
    val vehicle_name: String,
    val vehicle_number: String,
    val weight: String,
    val dest_lattitude: String,
    val dest_longitude: String,
    val totalprice: String
)
