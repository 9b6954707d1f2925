package com.quasanor.android.networkhelper

import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import retrofit2.Response

object RetrofitCallbackHandler {

    /**
     * Makes the call and turns its reply into a ServiceResult; a failure to reach the server
     * becomes ServiceResult.Error too.
     */
    suspend fun <T> processCall(call: suspend () -> Response<T>): ServiceResult<T> = try {
        call().processResponse()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ServiceResult.Error(e.message ?: e.toString())
    }
}

/**
 * A 2xx reply gives its body; any other gives the server's "message" where its error body has one,
 * else "HTTP <code> <message>".
 */
fun <T> Response<T>.processResponse(): ServiceResult<T> {
    if (isSuccessful) return ServiceResult.Success(body())
    val serverMessage = try {
        JsonParser.parseString(errorBody()?.string().orEmpty()).asJsonObject.get("message")?.asString
    } catch (e: Exception) {
        null
    }
    return ServiceResult.Error(serverMessage ?: "HTTP ${code()} ${message()}".trim())
}
