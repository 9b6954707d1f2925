/*
 * Holds a booking's payment mode and an integer payment status.
 */
package com.quasanor.android.models.confirmpayment

data class Data(
    val booking_id: Int,
    val payment_mode: String,
    val payment_status: Int
)
