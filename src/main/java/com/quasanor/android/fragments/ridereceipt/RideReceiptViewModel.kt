/*
 * Handles leaving the receipt screen by deleting the stored ride-completion JSON and sending a
 * navigation event to the main fragment.
 */
package com.quasanor.android.fragments.ridereceipt

import android.content.Context
import com.quasanor.android.R
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.NavigationDestination
import com.quasanor.android.ui.navigationui.NavigationViewModel

class RideReceiptViewModel(private val context: Context) : NavigationViewModel() {
   fun backToHome() {
      // Deleted first, so a later receipt screen finds no old ride data.
      LimeSharedRepositoryImpl(context).rideCompletedData = null
      navigateTo(NavigationDestination(
            R.id.action_rideReceiptFragment_to_mainFragment
         )
      )
   }
}
