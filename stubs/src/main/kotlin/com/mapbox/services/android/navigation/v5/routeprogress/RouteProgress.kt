// Stand-in for the Mapbox Navigation SDK's RouteProgress: the route being followed and the metres left to its end.
package com.mapbox.services.android.navigation.v5.routeprogress

import com.mapbox.api.directions.v5.models.DirectionsRoute

class RouteProgress(private val route: DirectionsRoute, private val remaining: Double) {
    fun directionsRoute(): DirectionsRoute = route
    fun distanceRemaining(): Double = remaining
}
