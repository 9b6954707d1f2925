// Stand-in for the Mapbox Maps SDK's LatLng (com.mapbox.mapboxsdk.geometry): a latitude/longitude pair.
package com.mapbox.mapboxsdk.geometry

data class LatLng(val latitude: Double, val longitude: Double)
