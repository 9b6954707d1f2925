/*
 * View model for the bids screen, adding nothing to NavigationViewModel.
 */
package com.quasanor.android.fragments.mybids

import com.quasanor.android.ui.navigationui.NavigationViewModel

class MyBidsViewModel : NavigationViewModel() {

}
