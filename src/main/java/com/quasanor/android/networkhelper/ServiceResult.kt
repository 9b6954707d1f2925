package com.quasanor.android.networkhelper

/**
 * A backend call's outcome: the reply's body, or a readable message of what went wrong.
 */
sealed class ServiceResult<out T> {
    data class Success<out T>(val data: T?) : ServiceResult<T>()
    data class Error(val exception: String) : ServiceResult<Nothing>()
}
