/*
 * Carries only the booking id for a payment confirmation request.
 */
package com.quasanor.android.models.confirmpayment

data class MODConfirmPaymentRequest(
    val booking_id: Int
)
