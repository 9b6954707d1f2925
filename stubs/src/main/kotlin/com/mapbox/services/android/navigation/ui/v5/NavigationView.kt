// Stand-in for the Mapbox Navigation UI's NavigationView, whose map draws with native code that can't load here:
// a plain FrameLayout that takes the host's lifecycle calls, answers initialize() with onNavigationReady(false),
// keeps the route startNavigation() gets, and reports location updates along it to the options' listeners
// (onNavigationFinished once the location is within ARRIVAL_METRES of the route's end).
package com.mapbox.services.android.navigation.ui.v5

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress
import com.mapbox.mapboxsdk.camera.CameraPosition

class NavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        const val ARRIVAL_METRES = 30.0
    }

    var cameraPosition: CameraPosition? = null
        private set
    var options: NavigationViewOptions? = null
        private set
    val route: DirectionsRoute?
        get() = options?.directionsRoute

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onLowMemory() {}
    fun onDestroy() = stopNavigation()
    fun onSaveInstanceState(outState: Bundle) {}
    fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    @JvmOverloads
    fun initialize(callback: OnNavigationReadyCallback, initialMapCameraPosition: CameraPosition? = null) {
        cameraPosition = initialMapCameraPosition
        callback.onNavigationReady(false)
    }

    fun startNavigation(options: NavigationViewOptions) {
        this.options = options
        options.navigationListener?.onNavigationRunning()
    }

    fun stopNavigation() {
        options = null
    }

    /** A location fix along the route, as the navigation engine would get it from the device. */
    fun updateLocation(location: Location) {
        val current = options ?: return
        val end = current.directionsRoute.routeOptions()?.coordinates()?.last() ?: return
        val remaining = TurfMeasurement.distance(
            Point.fromLngLat(location.longitude, location.latitude), end, TurfConstants.UNIT_METERS
        )
        current.progressChangeListener?.onProgressChange(location, RouteProgress(current.directionsRoute, remaining))
        if (remaining <= ARRIVAL_METRES) current.navigationListener?.onNavigationFinished()
    }
}
