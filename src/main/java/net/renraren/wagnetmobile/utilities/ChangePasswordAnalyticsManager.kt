/*
 * Builds the Firebase parameter Bundle for a change-password button click; pageType, for example
 * ACCOUNT_SCREEN_PAGE, is the only field that varies, and both the label and the feature type are
 * Change Password.
 */
package net.renraren.wagnetmobile.utilities

import android.os.Bundle

object ChangePasswordAnalyticsManager {

    const val ACCOUNT_SCREEN_PAGE = "account_screen"
    private const val kEventClick = "change_password_btn_click_event"
    private const val CHANGE_PASSWORD_LABEL = "Change Password"
    private const val kFeatureType = "Change Password"

    @JvmStatic
    fun clickButton(pageType :String) : Bundle {
        val bundle = Bundle()

        bundle.putString("ITEM_ID", kEventClick)
        bundle.putString("page_type",pageType)
        bundle.putString("Label", CHANGE_PASSWORD_LABEL)
        bundle.putString("Feature_type", kFeatureType)

        return bundle
    }

}
