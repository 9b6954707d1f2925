/*
 * A callback that reports a page index; MyRidesAdapter hands it only to NewOrderFragment.
 */
package com.quasanor.android.fragments.myrides

interface PagerChangeListener {
    fun onPagerChange(pageIndex: Int)
}
