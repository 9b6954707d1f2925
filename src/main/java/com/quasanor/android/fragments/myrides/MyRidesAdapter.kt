/*
 * Supplies the three pages of the rides screen, new, in progress and completed, together with
 * their titles from string resources. Both lists are filled once in init in the same order, so one
 * index selects both a fragment and its title. Only the new-rides page gets the
 * PagerChangeListener.
 */
package com.quasanor.android.fragments.myrides

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.quasanor.android.R
import com.quasanor.android.fragments.myrides.completedorder.CompletedOrderFragment
import com.quasanor.android.fragments.myrides.currentorder.CurrentOrderFragment
import com.quasanor.android.fragments.myrides.neworder.NewOrderFragment
import com.quasanor.android.ui.BaseFragment

class MyRidesAdapter(context: Context, fm: FragmentManager, behavior: Int, onPagerChangeListener : PagerChangeListener) : FragmentStatePagerAdapter(fm, behavior) {

    /**
     * Fragment instances are created once here, and getItem returns these same objects instead of
     * new ones.
     */
    private val mFragmentList: MutableList<BaseFragment> = ArrayList()
    private val mFragmentTitleList: MutableList<String> = ArrayList()

    init {
        mFragmentList.add(NewOrderFragment(onPagerChangeListener))
        mFragmentList.add(CurrentOrderFragment())
        mFragmentList.add(CompletedOrderFragment())
        mFragmentTitleList.add(context.getString(R.string.new_rides))
        mFragmentTitleList.add(context.getString(R.string.in_progress))
        mFragmentTitleList.add(context.getString(R.string.completed))
    }

    /**
     * Position must be 0 to 2, matching the three fragments added in init.
     */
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
