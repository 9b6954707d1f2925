// Stand-in for the Mapbox Navigation UI's NavigationViewOptions: the route and listeners handed to
// NavigationView.startNavigation, made by its builder.
package com.mapbox.services.android.navigation.ui.v5

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener

/**
 * Holds only a route, a simulate flag and two listeners, unlike the SDK's options; the flag is
 * only stored here, where the SDK would replay the route.
 */
class NavigationViewOptions private constructor(
    val directionsRoute: DirectionsRoute,
    val shouldSimulateRoute: Boolean,
    val navigationListener: NavigationListener?,
    val progressChangeListener: ProgressChangeListener?
) {
    companion object {
        @JvmStatic
        fun builder() = Builder()
    }

    class Builder {
        private var directionsRoute: DirectionsRoute? = null
        private var shouldSimulateRoute = false
        private var navigationListener: NavigationListener? = null
        private var progressChangeListener: ProgressChangeListener? = null

        fun directionsRoute(route: DirectionsRoute) = apply { directionsRoute = route }
        fun shouldSimulateRoute(simulate: Boolean) = apply { shouldSimulateRoute = simulate }
        fun navigationListener(listener: NavigationListener) = apply { navigationListener = listener }
        fun progressChangeListener(listener: ProgressChangeListener) = apply { progressChangeListener = listener }
        fun build() = NavigationViewOptions(
            checkNotNull(directionsRoute) { "directionsRoute is required" },
            shouldSimulateRoute, navigationListener, progressChangeListener
        )
    }
}
