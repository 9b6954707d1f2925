// Stand-in for the Places SDK's Places entry point (the served version lacks initialize(context, key)): holds the
// API key given to initialize() and hands out a PlacesClient carrying it.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var apiKey: String? = null

    @JvmStatic
    fun isInitialized() = apiKey != null

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun createClient(context: Context) =
        PlacesClient(checkNotNull(apiKey) { "Places must be initialized first." })
}
