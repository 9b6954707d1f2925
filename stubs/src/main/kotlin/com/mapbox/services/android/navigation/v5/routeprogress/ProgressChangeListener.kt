// Stand-in for the Mapbox Navigation SDK's ProgressChangeListener: told of each location along the route.
package com.mapbox.services.android.navigation.v5.routeprogress

import android.location.Location

interface ProgressChangeListener {
    fun onProgressChange(location: Location?, routeProgress: RouteProgress?)
}
