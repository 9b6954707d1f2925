/*
 * Immutable record of one ride, with amount, distance, addresses, dates and times all kept as
 * strings.
 */
package com.quasanor.android.models.getallrides

data class CompletedRide(
    val amount: String,
    val book_date: String,
    val book_time: String,
    val booking_id: Int,
    val dest_address: String,
    val dest_time: String,
    val driving_time: Any,
    val journey_date: String,
    val journey_time: String,
    val ride_status: String,
    val source_address: String,
    val source_time: String,
    val total_kms: String
)
