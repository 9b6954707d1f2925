/*
 * Bids reply holding the payload, a message and an integer success flag; no field has a default.
 */
package com.quasanor.android.models.mybids

data class MODMyBidsResponse(
    val `data`: Data,
    val message: String,
    val success: Int
)
