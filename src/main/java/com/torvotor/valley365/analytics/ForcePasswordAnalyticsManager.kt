/*
 * Builds analytics parameter Bundles for the force-password flow; each call returns a new Bundle
 * and sends nothing. screenView and clickButton both write ITEM_ID, page_type and Feature_type,
 * and differ only in their fourth key, is_first_visit versus Label, so a reader tells the two
 * events apart by ITEM_ID.
 */
package com.torvotor.valley365.analytics

import android.os.Bundle

object ForcePasswordAnalyticsManager {

    private const val kEventClick = "force_password_button_click_event"
    private const val kFeatureType = "Force Password"
    private const val kEventScreenView = "force_password_screen_nav"
    private const val kIs_first_visit = "is_first_visit"
    /**
     * The public strings below are plain values for the pageType and label arguments; nothing here
     * checks what callers pass.
     */
    const val NEW_PASSWORD_PAGE = "Set a New Password"
    const val NEW_PASSWORD_UPDATED_PAGE = "Password Updated"
    const val UNABLE_CHANGE_NEW_PASSWORD_PAGE = "Unable to Change Password"
    const val CONFIRM_NEW_PASSWORD_LABEL = "Confirm New Password"
    const val CONTINUE_TO_365_LABEL = "Continue To Valley 365"
    const val LATER_LABEL = "Later"

    @JvmStatic
    fun screenView(pageType: String, isFirstVisit: String): Bundle {
        val bundle = Bundle()
        bundle.putString("ITEM_ID", kEventScreenView)
        bundle.putString("page_type", pageType)
        bundle.putString(kIs_first_visit, isFirstVisit)
        bundle.putString("Feature_type", kFeatureType)
        return bundle
    }

    @JvmStatic
    fun clickButton(pageType: String, label: String): Bundle {
        val bundle = Bundle()
        bundle.putString("ITEM_ID", kEventClick)
        bundle.putString("page_type", pageType)
        bundle.putString("Label", label)
        bundle.putString("Feature_type", kFeatureType)
        return bundle
    }


}
