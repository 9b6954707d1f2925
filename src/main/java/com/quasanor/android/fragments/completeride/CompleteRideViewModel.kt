/*
 * Sends the ride-completion screen on to the ride receipt through the base class's navigateTo.
 */
package com.quasanor.android.fragments.completeride

import com.quasanor.android.R
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel

class CompleteRideViewModel : NavigationViewModel() {

    fun navigateToInvoice() {
        navigateTo(NavigationDestination(R.id.action_completeRideFragment_to_rideReceiptFragment))
    }
}
