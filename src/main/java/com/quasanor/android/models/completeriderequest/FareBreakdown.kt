/*
 * Keeps base fare and ride amount as strings but extra charges as an integer.
 */
package com.quasanor.android.models.completeriderequest

data class FareBreakdown(
    val base_fare: String,
    val extra_charges: Int,
    val ride_amount: String
)
