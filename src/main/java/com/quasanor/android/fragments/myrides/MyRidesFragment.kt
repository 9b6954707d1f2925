/*
 * Shows the rides pager and lets its pages move it. The fragment passes itself to the adapter as
 * the PagerChangeListener, and onPagerChange selects a page by index. The first page shown comes
 * from the navigation arguments.
 */
package com.quasanor.android.fragments.myrides

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quasanor.android.MyRidesDestination
import com.quasanor.android.R
import com.quasanor.android.ui.BaseFragment

/**
 * My Rides: new, in progress and completed rides in a tabbed pager, opened on the page the
 * destination names.
 */
class MyRidesFragment : BaseFragment(), PagerChangeListener {

    private val viewModel by lazy { ViewModelProviders.of(this)[MyRidesViewModel::class.java] }

    override fun getLayoutResourceId() = R.layout.fragment_tab_pager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        val pager = view.findViewById<ViewPager>(R.id.view_pager)
        pager.adapter = MyRidesAdapter(
            requireContext(), childFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this
        )
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
        // Set after the tabs are bound, so the tab strip follows the selection. requireArguments
        // throws if the fragment was opened without arguments.
        pager.currentItem = MyRidesDestination.getPageNumber(requireArguments())
    }

    override fun onPagerChange(pageIndex: Int) {
        // Does nothing while there is no view, since view is null before onCreateView and after
        // onDestroyView.
        view?.findViewById<ViewPager>(R.id.view_pager)?.currentItem = pageIndex
    }
}
