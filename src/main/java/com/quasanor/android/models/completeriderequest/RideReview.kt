/*
 * Holds a review's date, ratings, text and user id, every field stored as a string.
 */
package com.quasanor.android.models.completeriderequest

data class RideReview(
    val date: String,
    val ratings: String,
    val review_text: String,
    val user_id: String
)
