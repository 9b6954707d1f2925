// Stand-in for the Mapbox Navigation UI's NavigationListener: told when navigation runs, is cancelled or finishes.
package com.mapbox.services.android.navigation.ui.v5.listeners

interface NavigationListener {
    fun onCancelNavigation()
    fun onNavigationFinished()
    fun onNavigationRunning()
}
