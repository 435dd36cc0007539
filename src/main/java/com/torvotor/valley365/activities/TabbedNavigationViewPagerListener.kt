/*
 * Keeps the bottom navigation bar in step with the swiped pager page. It picks the admin-dealer or
 * regular bar, marks the item at the same position, then asks the activity to rebuild its options
 * menu.
 */
package com.torvotor.valley365.activities

import androidx.viewpager.widget.ViewPager

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

internal class TabbedNavigationViewPagerListener(
    private val thisApp: RenraRenApplication?,
    private val activity: TabbedNavigationActivity
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(pos: Int) {
        super.onPageSelected(pos)
        // Any position outside 0 to 4 keeps the farm item as the selection.
        var itemId = R.id.farm_item
        when (pos) {
            0 -> itemId = R.id.farm_item
            1 -> itemId = R.id.insights_item
            2 -> itemId = R.id.alert_item
            3 -> itemId = R.id.support_item
            // The fifth page maps to the more item for admin dealers and to the news item for
            // everyone else.
            4 -> itemId = if (thisApp!!.isAdminDealer(activity)) R.id.more_item else R.id.news_item
        }

        // Menu items are picked by page position, so each bar's item order must match the pager's
        // page order.
        if (thisApp!!.isAdminDealer(activity)) {
            activity.bottomNavViewAdmin!!.selectedItemId = itemId
            activity.bottomNavViewAdmin!!.menu.getItem(pos).isChecked = true
            activity.previousItem = activity.bottomNavViewAdmin!!.menu.getItem(pos)
        } else {
            activity.bottomNavView!!.selectedItemId = itemId
            activity.bottomNavView!!.menu.getItem(pos).isChecked = true
            activity.previousItem = activity.bottomNavView!!.menu.getItem(pos)
        }

        if (activity.previousItem == null) {
            if (thisApp!!.isAdminDealer(activity)) {
                activity.bottomNavViewAdmin!!.menu.getItem(0).isChecked = false
            } else {
                activity.bottomNavView!!.menu.getItem(0).isChecked = false
            }
        } else {
            activity.previousItem?.isChecked = false
        }

        activity.supportInvalidateOptionsMenu()
    }
}
