// Stand-in for the Mapbox Navigation UI's OnNavigationReadyCallback: told when NavigationView.initialize is done.
package com.mapbox.services.android.navigation.ui.v5

interface OnNavigationReadyCallback {
    fun onNavigationReady(isRunning: Boolean)
}
