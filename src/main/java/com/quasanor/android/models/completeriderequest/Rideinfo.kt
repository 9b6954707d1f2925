/*
 * Holds one ride's details; amount, kms and timestamps stay strings, while driving_time and
 * source_address are typed Any.
 */
package com.quasanor.android.models.completeriderequest

data class Rideinfo(
    val amount: String,
    val book_timestamp: String,
    val booking_id: Int,
    val dest_address: String,
    val dest_timestamp: String,
    val driving_time: Any,
    val ride_status: String,
    val ridestart_timestamp: String,
    val source_address: Any,
    val source_timestamp: String,
    val total_kms: String
)
