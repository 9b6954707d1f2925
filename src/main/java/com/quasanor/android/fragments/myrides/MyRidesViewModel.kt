/*
 * A ViewModel for the rides screen that adds no members and relies entirely on
 * NavigationViewModel.
 */
package com.quasanor.android.fragments.myrides

import com.quasanor.android.ui.navigationui.NavigationViewModel

class MyRidesViewModel : NavigationViewModel() {

}
