/*
 * Update result made of an integer success flag and a message, both defaulted.
 */
package com.quasanor.android.models.main

data class MODFcmUpdateResponse(
    val success: Int = 0,
    val message: String = ""
)
