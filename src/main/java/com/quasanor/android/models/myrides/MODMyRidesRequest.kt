/*
 * Carries a single driver_id integer; the generated data class equality compares only that value.
 */
package com.quasanor.android.models.myrides

data class MODMyRidesRequest(
    val driver_id: Int
)
