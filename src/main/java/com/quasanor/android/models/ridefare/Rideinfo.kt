/*
 * Holds one ride's booking, route, timing and fare values; amount and total_kms stay strings that
 * need parsing.
 */
package com.quasanor.android.models.ridefare

data class Rideinfo(
    val amount: String,
    val book_timestamp: String,
    val booking_id: Int,
    val dest_address: String,
    val dest_timestamp: String,
    val driving_time: Any,
    val journey_date: String,
    val journey_time: String,
    val ride_status: String,
    val ridestart_timestamp: String,
    val source_address: String,
    val source_timestamp: String,
    val total_kms: String
)
