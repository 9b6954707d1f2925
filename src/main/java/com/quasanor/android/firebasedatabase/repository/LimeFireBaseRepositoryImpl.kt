/*
 * Sends a driver's position for one booking to the database and only logs how it went. All
 * instances share one OkHttpClient from the companion. Each call builds the URL from the
 * configured base, turns the four fields into JSON with Gson and enqueues the request. The method
 * returns before the write finishes, and callers never learn whether it succeeded.
 */
package com.quasanor.android.firebasedatabase.repository

import android.util.Log
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Writes to the Realtime Database through its REST form: an HTTP PUT of JSON to
 * <firebase.database.url>/<path>.json, sent on OkHttp's threads.
 */
class LimeFireBaseRepositoryImpl {

    companion object {
        private val client = OkHttpClient()
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Read from a JVM system property, with a local address as the fallback when it is unset.
     * toHttpUrl throws if the value isn't a valid http or https URL.
     */
    private val databaseUrl = System.getProperty("firebase.database.url", "http://127.0.0.1:8089/")

    /** Replaces the position stored for the booking at drivers_location/<bookingId>. */
    fun saveDriverCurrentLocation(bookingId: Int, latitude: Double, longitude: Double, userId: Int) {
        val location = mapOf(
            "booking_id" to bookingId, "latitude" to latitude, "longitude" to longitude, "driver_id" to userId
        )
        // addPathSegments splits on slashes, so bookingId 42 gives
        // <base>/drivers_location/42.json.
        val url = databaseUrl.toHttpUrl().newBuilder().addPathSegments("drivers_location/$bookingId.json").build()
        val request = Request.Builder().url(url).put(Gson().toJson(location).toRequestBody(JSON)).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("LOG_TAG", "Location not saved: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the body on every path, and a non-2xx code is only logged.
                response.use { if (!it.isSuccessful) Log.e("LOG_TAG", "Location not saved: ${it.code}") }
            }
        })
    }
}
