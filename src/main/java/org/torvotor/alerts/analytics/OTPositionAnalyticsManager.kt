/*
 * Holds Firebase Analytics strings for the OT Position feature and builds the Bundle for its
 * widget events. getOTWidgetParams fixes the item id and feature, and it adds the caller's label,
 * serial type and page type. logEvent forwards the event and Bundle to the Firebase instance that
 * init fetches.
 */
package org.torvotor.alerts.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Singleton class to track Firebase events & params.
 * OT Position feature.
 */
object OTPositionAnalyticsManager {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    private const val OT_POSITION_WIDGET_CLICK =  "ot_position_widget_manage_click_events"

    // OT Position
    const val OT_POSITION_WIDGET_SCREEN = "Manage OT Position Widget Screen"
    const val GRAPHIC_ICON = "Graphic Icon"
    const val DONE = "Done"

    const val DEVICE_VIEW_SCREEN = "Device view Screen"
    const val MANAGE_CONTACT_SCREEN = "Manage Contacts Screen"
    const val ENABLED = "Enabled"
    const val SEARCH_CONTACT = "Search Contact"
    const val ADD_CONTACT = "Add Contact"
    const val CONFIRM_CONTACTS = "Confirm Contacts"
    const val SHOW_MORE_OPTIONS = "Show More Options"

    const val CONFIRM_ANGLE = "Confirm Angle"
    const val SEND_TO = "Send To"
    const val INCREASE_ANGLE_VALUE = "Increase Angle value"
    const val DECREASE_ANGLE_VALUE = "Decrease Angle value"

    private const val FEATURE_OT_POSITION = "OT Position"

    init {
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = Firebase.analytics
    }

    @JvmStatic
    fun logEvent(event: String, param: Bundle) {
        // Does nothing when the Firebase instance is null; @JvmStatic exposes this as a static
        // method to Java.
        mFirebaseAnalytics?.logEvent(event, param)
    }

    @JvmStatic
    fun getOTWidgetParams(
        label: String,
        serialType: String,
        pageType: String): Bundle {

        val param = Bundle()
        // Keys are literals here but spelled like AlertsAnalyticsManager's keys, with Serial_type
        // added; changing one spelling splits the events in reports.
        param.putString("ITEM_ID", OT_POSITION_WIDGET_CLICK)
        param.putString("Label", label)
        param.putString("Serial_type", serialType)
        param.putString("page_type", pageType)
        param.putString("Feature_type", FEATURE_OT_POSITION)

        return param
    }


}
