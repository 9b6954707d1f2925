package com.dortaro.android.service

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Base URL under which uploaded images are served
const val LIME_IMAGE_URL = "http://rides-media.example/uploads/"

/**
 * Builds the Retrofit client of the app's backend. Its base URL is the setting lime.base.url
 * (a system property), by default the backend on this machine.
 */
class LimeRepositoryRetrofit {

    fun prepareService(): LimeRepositoryServices = Retrofit.Builder()
        .baseUrl(System.getProperty("lime.base.url", "http://127.0.0.1:8089/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LimeRepositoryServices::class.java)

    private companion object {
        // One client, so every repository instance shares its connection pool and threads.
        val client = OkHttpClient()
    }
}
