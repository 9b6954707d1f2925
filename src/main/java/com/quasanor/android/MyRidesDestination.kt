/*
 * Wraps R.id.myRidesFragment as a navigation destination whose argument bundle stores the page
 * number under PAGE_NO, and getPageNumber reads it back, yielding 0 when the key is missing.
 */
package com.quasanor.android

import android.os.Bundle

import com.quasanor.android.ui.navigationui.NavigationArguments
import com.quasanor.android.ui.navigationui.NavigationDestination

class MyRidesDestination(pageNo: Int) :
    NavigationDestination(R.id.myRidesFragment, getArgument(pageNo)) {


    companion object {

        internal fun getPageNumber(arguments: Bundle) = arguments.getInt(PAGE_NO,0)

        internal fun getArgument(pageNo: Int) = NavigationArguments.create {
            this.putInt(PAGE_NO,pageNo)
        }
    }

}
