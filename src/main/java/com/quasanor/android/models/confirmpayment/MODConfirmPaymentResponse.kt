/*
 * Wraps payment Data with a message and an integer success value.
 */
package com.quasanor.android.models.confirmpayment

data class MODConfirmPaymentResponse(
    val data: Data,
    val message: String,
    val success: Int
)
