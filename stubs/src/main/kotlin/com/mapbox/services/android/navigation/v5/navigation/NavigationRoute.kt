// Stand-in for the Mapbox Navigation SDK's NavigationRoute: builds a directions request and hands it to the real
// MapboxDirections (mapbox-sdk-services) at the base URL setting mapbox.base.url (this machine's backend).
package com.mapbox.services.android.navigation.v5.navigation

import android.content.Context
import com.mapbox.api.directions.v5.MapboxDirections
import com.mapbox.api.directions.v5.models.DirectionsResponse
import com.mapbox.geojson.Point
import retrofit2.Callback
import java.util.Locale

class NavigationRoute private constructor(private val directions: MapboxDirections) {

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder()
    }

    /** The callback comes on OkHttp's thread. */
    fun getRoute(callback: Callback<DirectionsResponse?>) = directions.enqueueCall(callback)

    class Builder {
        private val directions = MapboxDirections.builder()
            .baseUrl(System.getProperty("mapbox.base.url", "http://127.0.0.1:8089/"))

        fun accessToken(token: String) = apply { directions.accessToken(token) }
        fun origin(origin: Point) = apply { directions.origin(origin) }
        fun destination(destination: Point) = apply { directions.destination(destination) }
        fun alternatives(alternatives: Boolean) = apply { directions.alternatives(alternatives) }
        fun profile(profile: String) = apply { directions.profile(profile) }
        fun language(language: Locale) = apply { directions.language(language) }
        fun voiceUnits(units: String) = apply { directions.voiceUnits(units) }
        fun build() = NavigationRoute(directions.build())
    }
}
