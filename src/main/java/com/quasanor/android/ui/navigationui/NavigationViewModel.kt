package com.quasanor.android.ui.navigationui

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * A screen to open: a destination or action id of the navigation graph, with its arguments.
 */
open class NavigationDestination(val resId: Int, val args: Bundle? = null)

object NavigationArguments {
    fun create(block: Bundle.() -> Unit): Bundle = Bundle().apply(block)
}

/**
 * Base of the screens' view models: navigateTo hands the destination to the fragment that observes
 * navigationLiveDataField (see BaseFragment.configureNavigationListener).
 */
open class NavigationViewModel : ViewModel() {
    val navigationLiveDataField = LiveNavigationField<NavigationDestination>()

    fun navigateTo(destination: NavigationDestination) {
        navigationLiveDataField.latestValue = destination
    }
}
