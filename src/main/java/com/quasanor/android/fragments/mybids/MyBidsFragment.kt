/*
 * Builds the bids screen's pager from MyBidsPagerAdapter and binds the tab strip to it. Navigation
 * that the view model requests is opened through the base class.
 */
package com.quasanor.android.fragments.mybids

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quasanor.android.R
import com.quasanor.android.ui.BaseFragment

/**
 * My Bids: rides open for bids and accepted bids in a tabbed pager.
 */
class MyBidsFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProviders.of(this)[MyBidsViewModel::class.java] }

    override fun getLayoutResourceId() = R.layout.fragment_tab_pager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureNavigationListener(viewModel.navigationLiveDataField)
        val pager = view.findViewById<ViewPager>(R.id.view_pager)
        // childFragmentManager scopes the pages to this fragment. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
        pager.adapter = MyBidsPagerAdapter(
            requireContext(), childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        // The tab titles come from the adapter's page titles.
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
    }
}
