/*
 * Review fields, including date and ratings, are all kept as strings.
 */
package com.quasanor.android.models.ridefare

data class RideReview(
        val date: String,
        val ratings: String,
        val review_text: String,
        val user_id: String
)
