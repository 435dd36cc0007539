/*
 * Builds Firebase Analytics parameter Bundles for the panel sync mismatch feature and sends them
 * through logEvent. Callers pass logEvent an event name and a Bundle from one of the get builders.
 * Every builder sets ITEM_ID, Label and Feature_type, and Feature_type is always Panel Sync. All
 * builders except the review/dismiss one also set event_category. The builders tied to a device
 * also add Serial and Serial_type.
 */
package net.renraren.wagnetmobile.utilities

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object PanelMismatchAnalyticsManager {

    /**
     * Obtained once, when the object is first used; while it is null, logEvent silently drops the
     * event.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = Firebase.analytics
    /**
     * String constants for callers; the builders below hardcode their own ITEM_ID values and do
     * not read these.
     */
    const val PANEL_SYNC_TAB = "panel_sync_tab_button_click_event"

    const val PANEL_SYNC_TAP_HERE = "panel_sync_tap_here_button_click_event"

    const val PANEL_SYNC_REVIEW_POPUP = "panel_sync_review_popup"

    const val PANEL_SYNC_REVIEW_CLICK = "panel_sync_review_button_click_event"

    const val PANEL_SYNC_OKAY_BUTTON = "panel_sync_okay_button_click_event"

    const val PANEL_SYNC_DISMISS_CHECK_MARK = "panel_sync_dismiss_check_mark_click_event"
    const val PANEL_SYNC_DISMISS_CONFIRM_BUTTON = "panel_sync_dismiss_confirm_button_click_event"
    const val PANEL_SYNC_DISMISS_CANCEL_BUTTON = "panel_sync_dismiss_cancel_button_click_event"

    const val kPanelSync = "Panel Sync"

    const val PANEL_SYNC_MISMATCH_POPUP = "panel_sync_mismatch_popup"

    /**
     * Label strings that callers can pass as the label argument of the builders that take one.
     */
    const val TAP_HERE = "Tap here"
    const val MISMATCH_REVIEW = "Mismatch Review"
    const val OKAY = "Okay"
    const val CONFIRM = "Confirm"
    const val DISMISS_MISMATCH = "Dismiss this mismatch"
    const val DISMISS = "Dismiss"
    const val RESOLVE = "Resolve"

    // page types
    const val DEVICE_CONFIGURATION_SCREEN = "device_configuration_screen"

    @JvmStatic
    fun logEvent(event: String, param: Bundle) {
        mFirebaseAnalytics?.logEvent(event, param)
    }

    @JvmStatic
    fun getLearnMoreClick(): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "List/Grid")
        bundle.putString("ITEM_ID", "learnmore_click_event")
        bundle.putString("Label", "Learn More")
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getSelectValueToEditParams(serial: String, serialType: String): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "Configuration")
        bundle.putString("ITEM_ID", "select_value_to_edit_click_event")
        bundle.putString("Serial", serial)
        bundle.putString("Serial_type", serialType)
        bundle.putString("Label", "Select value to edit")
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getSelectValueToEditOptionParams(serial: String, serialType: String, label: String): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "Configuration")
        bundle.putString("ITEM_ID", "select_value_to_edit_options_click_event")
        bundle.putString("Serial", serial)
        bundle.putString("Serial_type", serialType)
        bundle.putString("Label", label)
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getConfirmClickParams(
        serial: String,
        serialType: String,
        label: String,
        isServerValue: String,
        isPanelValue: String,
        isOtherValue: String
    ): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "Configuration")
        bundle.putString("ITEM_ID", "confirm_click_event")
        bundle.putString("Serial", serial)
        bundle.putString("Serial_type", serialType)
        bundle.putString("Label", label)
        bundle.putString("is_server_value", isServerValue)
        bundle.putString("is_panel_value", isPanelValue)
        bundle.putString("other_value", isOtherValue)
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getResolveMismatchParams(serial: String, serialType: String, label: String): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "Configuration")
        bundle.putString("ITEM_ID", "resolve_mismatch_btn_click_event")
        bundle.putString("Serial", serial)
        bundle.putString("Serial_type", serialType)
        bundle.putString("Label", label)
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getHelpIconClickParams(serial: String, serialType: String): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "Configuration")
        bundle.putString("ITEM_ID", "help_icon_click_event")
        bundle.putString("Serial", serial)
        bundle.putString("Serial_type", serialType)
        bundle.putString("Label", "Water Application")
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getLaterClickParams(serial: String, serialType: String, label: String): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "Configuration")
        bundle.putString("ITEM_ID", "later_click_event")
        bundle.putString("Serial", serial)
        bundle.putString("Serial_type", serialType)
        bundle.putString("Label", label)
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getConfigurationClickParams(serial: String, serialType: String): Bundle{
        val bundle = Bundle()

        bundle.putString("event_category", "Detail")
        bundle.putString("ITEM_ID", "configuration_click_event")
        bundle.putString("Serial", serial)
        bundle.putString("Serial_type", serialType)
        bundle.putString("Label", "Configuration")
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }

    @JvmStatic
    fun getPanelSynReviewDismissParams(itemId: String, label: String, pageType: String): Bundle{

        val bundle = Bundle()

        bundle.putString("ITEM_ID", itemId)
        bundle.putString("Label", label)
        bundle.putString("page_type", pageType)
        bundle.putString("Feature_type", kPanelSync)

        return bundle
    }


}
