/*
 * Turns an in-app message action string into a screen change on the tabbed activity. The public
 * entry point sorts each known action into one of three private handlers: switching the pager
 * page, launching a side-menu activity, or calling the overview fragment. Any other string,
 * including null, falls through every branch and does nothing. A separate method opens a URL with
 * a view intent, apart from that routing.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.torvotor.valley365.accountmodule.ui.activity.CreateNewUserActivity
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.fragments.OverviewFragment
import javax.inject.Inject

/**
 * This View Model handles the navigation of the in-app messages.
 */
class AppRoutingViewModel @Inject constructor() : ViewModel() {

    /**
     * Main function to navigate to different section of the application.
     */
    fun inAppNavigateToDestination(activity: TabbedNavigationActivity, action: String?) {
        // Each handler matches the string again, so a new action must be added both here and in
        // its handler's when before it has any effect.
        when (action) {
            "GoToAlerts", "GoToSupport", "GoToInsights", "GoToHome" -> bottomNavigation(activity, action)
            "GoToAccount", "GoToBilling", "GoToSettings", "GoToCU" -> sideMenuNavigation(activity, action)
            "GoToGridView", "GoToMapView", "GoToFP", "GoToMC", "GoToOA" -> homeScreenNavigation(activity, action)
        }
    }

    /**
     * Handles the bottom navigation click of the application.
     */
    private fun bottomNavigation(activity: TabbedNavigationActivity, action: String?) {
        // Setting currentItem moves the pager straight to the page chosen by the action. No page
        // count is checked here.
        when (action) {
            "GoToAlerts" -> {
                // Page indices by action: GoToHome 0, GoToInsights 1, GoToAlerts 2, GoToSupport 3.
                // The adapter refresh is skipped when no adapter is attached.
                activity.mPager.currentItem = 2
                activity.mPager.adapter?.notifyDataSetChanged()
            }
            "GoToSupport" -> {
                activity.mPager.currentItem = 3
                activity.mPager.adapter?.notifyDataSetChanged()
            }
            "GoToInsights" -> {
                activity.mPager.currentItem = 1
                activity.mPager.adapter?.notifyDataSetChanged()
            }
            "GoToHome" -> {
                activity.mPager.currentItem = 0
                activity.mPager.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Handles the side menu navigation.
     */
    private fun sideMenuNavigation(activity: TabbedNavigationActivity, action: String?) {
        when (action) {
            "GoToAccount" -> {
                // The account and create-user paths reset the static defaults on
                // CreateNewUserActivity before presenting. The billing and settings paths do not.
                CreateNewUserActivity.assignDefaultValues()
                activity.presentAccountMgmtActivity()
            }
            "GoToBilling" -> activity.presentBillingActivity()
            "GoToSettings" -> activity.presentAppSettingsActivity()
            "GoToCU" -> {
                CreateNewUserActivity.assignDefaultValues()
                activity.presentCreateNewUserActivity()
            }
        }
    }

    /**
     * Handles the home screen buttons.
     */
    private fun homeScreenNavigation(activity: TabbedNavigationActivity, action: String?) {
        // If the activity has no overviewFragment, the safe call skips the action without notice.
        // The dropdown indices are GoToMC 0, GoToFP 1 and GoToOA 2.
        when (action) {
            "GoToGridView" -> activity.overviewFragment?.onOpenGridClick()
            "GoToMapView" -> activity.overviewFragment?.onOpenMapClick()
            "GoToFP" -> activity.overviewFragment?.onDropdownSelection(1)
            "GoToMC" -> activity.overviewFragment?.onDropdownSelection(0)
            "GoToOA" -> activity.overviewFragment?.onDropdownSelection(2)
        }
    }

    /**
     * Navigates to browser.
     */
    fun navigateToBrowser(context: Context, url: String?) {
        // The system picks the handling app from the ACTION_VIEW intent and the URI's scheme. No
        // browser is named here.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }
}
