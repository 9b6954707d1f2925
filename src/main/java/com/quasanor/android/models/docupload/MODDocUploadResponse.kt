/*
 * Immutable value holder pairing a text message with an integer status.
 */
package com.quasanor.android.models.docupload

data class MODDocUploadResponse(
    val message: String,
    val status: Int
)
