/*
 * Supplies a view pager with two fragment pages made once in init, each paired by index with a
 * title from string resources. getItem returns the stored instance rather than a new fragment, and
 * getCount reports the list size.
 */
package com.quasanor.android.fragments.mybids

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quasanor.android.R
import com.quasanor.android.fragments.mybids.current.CurrentBidsFragment
import com.quasanor.android.fragments.mybids.newbids.NewBidsFragment
import com.quasanor.android.ui.BaseFragment

// Pages for new bids and bids in progress, with their titles.
class MyBidsPagerAdapter(context: Context, fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {

    private val mFragmentList = mutableListOf<BaseFragment>()
    private val mFragmentTitleList = mutableListOf<String>()

    /**
     * Titles are matched to fragments by index, so both lists must be added in the same order: 0
     * is new bids, 1 is in progress.
     */
    init {
        mFragmentList.add(NewBidsFragment())
        mFragmentList.add(CurrentBidsFragment())
        mFragmentTitleList.add(context.getString(R.string.new_bids))
        mFragmentTitleList.add(context.getString(R.string.in_progress))
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}
