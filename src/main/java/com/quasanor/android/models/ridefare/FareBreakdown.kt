/*
 * Fare fields: extra charges is an Int, ride amount is text.
 */
package com.quasanor.android.models.ridefare

data class FareBreakdown(
    val extra_charges: Int,
    val payment_mode: String,
    val ride_amount: String
)
