/*
 * Serves pre-built page fragments to a ViewPager2 in the order they were added; addFragment calls
 * must come before the pager reads the count.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class InAppMessageFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val fragmentList: MutableList<Fragment> = arrayListOf()

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }
}
