/*
 * Holds Firebase Analytics event names, item ids, labels and screen names for the alert settings
 * and alert contacts screens, and builds the parameter Bundles for them. A caller builds a Bundle
 * with clickButtonAlertSettings or clickButtonAlertContacts and passes it to logEvent with an
 * event name such as EVENT_BUTTON_CLICK. The object's init block fetches the Firebase instance the
 * first time the object is initialized. Both builders write the same four keys and differ only in
 * the Feature_type value.
 */
package org.torvotor.alerts.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Singleton class to track Firebase events & params.
 * Alerts feature.
 */
object AlertsAnalyticsManager {
    /**
     * Assigned in init; reading the const vals below does not trigger that init, because Kotlin
     * inlines const values where they are used.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    // Event names
    const val EVENT_BUTTON_CLICK = "button_click"

    // Alerts
    const val ALERT_SETTINGS_ITEM_ID = "alert_settings_featue_manage_events"
    /**
     * None of the public constants are read inside this object; callers choose which to pass as
     * itemId, label, pageType or event name.
     */
    const val ALERT_SETTINGS_HOME_SCREEN = "alert_settings_home_screen"
    const val ALERT_SETTINGS_LABEL = "Alert Settings"
    const val ALERT_SETTINGS_CLICK = "alert_settings_button_click_event"
    const val MANAGE_CONTACTS_CLICK = "manage_contacts_button_click_event"
    const val LEARN_MORE_CLICK = "learn_more_button_click_event"
    const val MANAGE_CONTACTS_LABEL = "Manage contacts"
    const val LEARN_MORE_EMPTY_STATE_LABEL = "Learn more_emptystate"
    const val LEARN_MORE_TOP_BAR_LABEL = "Learn more_topbar"

    // Contacts
    const val CONTACT_HOME_SCREEN = "alert_contacts_home_screen"
    const val CONTACT_NEW_SCREEN = "new_contacts_screen"
    const val CONTACT_EDIT_SCREEN = "edit_contacts_screen"
    const val EDIT_CONTACTS_CLICK = "alert_contacts_edit_click_event"
    const val EDIT_CONFIRM_CLICK = "confirm_contact_click_event"
    const val NEW_CONTACT_CLICK = "new_contact_click_event"
    const val DELETE_CONTACTS_CLICK = "alert_contacts_delete_click_event"
    const val DELETE_CONFIRM_CLICK = "delete_contacts_confirm_click_event"
    const val CLOSE_NEW_CONTACT_CLICK = "close_new_contact_click_event"
    const val ADD_CONTACTS_CLICK = "alert_contacts_add_click_event"
    const val ALERT_CONTACTS_CLICK = "alert_contacts_click_event"
    const val SEARCH_CONTACTS_CLICK = "alert_contacts_search_click_event"
    const val CLEAR_SEARCH_CONTACTS_CLICK = "clear_search_click_event"
    const val SEND_TEST_CLICK = "alert_send_test_click_event"

    const val CONTACT_LABEL = "Contacts"
    const val SEARCH_CONTACT_LABEL = "Search"
    const val CLEAR_SEARCH_CONTACT_LABEL = "Clear search"
    const val NEW_CONTACT_LABEL = "New Contact"
    const val ADD_NEW_CONTACT_LABEL = "Add contact"
    const val SEND_TEST_LABEL = "send test"
    const val CLOSE_CONTACT_LABEL = "Close New Contact"
    const val EDIT_CONTACT_LABEL = "Edit contact"
    const val DELETE_CONTACT_LABEL = "Delete contact"
    const val EDIT_CONTACT_CONFIRM_LABEL = "Confrim"
    const val DELETE_CONTACT_CONFIRM_LABEL = "Delete contact Confirmation"

    const val ALERT_SCREEN = "Alerts Screen"
    const val MORE_SCREEN = "More Screen"
    const val SEARCH_SCREEN = "Search Screen"
    const val DUPLICATE_ALERT_SCREEN = "Duplicate Alerts Screen"

    // Alert actions:
    const val MUTE_UNMUTE_ALERTS_LABEL = "Un/Mute Alerts"
    const val EDIT_ALERT_LABEL = "Edit Alert"
    const val DELETE_ALERT_LABEL = "Delete Alert"
    const val CREATE_NEW_ALERT_LABEL = "Create New Alert"
    const val CANCEL_DUPLICATE_ALERT_LABEL = "Cancel Duplicate Alert"
    const val CONFIRM_DUPLICATE_ALERT_LABEL = "Confirm Duplicate Alert"
    const val CREATE_DUPLICATE_ALERT_LABEL = "Create Duplicate Alert"
    const val ASSIGNED_TO_CONTACT_LABEL = "Assigned To"

    /**
     * One feature value per builder; callers cannot choose it, since it is written under
     * Feature_type automatically.
     */
    private const val FEATURE_ALERT_SETTINGS = "Alert Settings"
    private const val FEATURE_ALERT_CONTACTS = "Alert Contacts"

    // Firebase prams list
    //  All events share these keys:
    private const val ITEM_ID = "ITEM_ID"
    /**
     * Key spellings mix upper, lower and title case and are sent exactly as written, so reports
     * must query these exact names.
     */
    private const val PAGE_TYPE = "page_type"
    private const val FEATURE_TYPE = "Feature_type"
    private const val LABEL = "Label"

    init {
        // The null check has nothing to skip here, because an object's init block runs only once.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = Firebase.analytics
    }

    @JvmStatic
    fun logEvent(event: String, param: Bundle) {
        // If the instance is null, the event is dropped silently instead of throwing; @JvmStatic
        // lets Java callers use this as a static method.
        mFirebaseAnalytics?.logEvent(event, param)
    }

    @JvmStatic
    fun clickButtonAlertSettings(
            itemId: String,
            label: String,
            pageType: String): Bundle {

        // Each call returns a new Bundle. For example, ("alert_settings_button_click_event",
        // "Alert Settings", "Alerts Screen") yields four string entries, with Feature_type "Alert
        // Settings".
        val param = Bundle()
        param.putString(ITEM_ID, itemId)
        param.putString(LABEL, label)
        param.putString(PAGE_TYPE, pageType)
        param.putString(FEATURE_TYPE, FEATURE_ALERT_SETTINGS)

        return param
    }

    @JvmStatic
    fun clickButtonAlertContacts(
            itemId: String,
            label: String,
            pageType: String): Bundle {

        // Same keys and order as clickButtonAlertSettings; only Feature_type changes, so both
        // features can share one event name and still be told apart.
        val param = Bundle()
        param.putString(ITEM_ID, itemId)
        param.putString(LABEL, label)
        param.putString(PAGE_TYPE, pageType)
        param.putString(FEATURE_TYPE, FEATURE_ALERT_CONTACTS)

        return param
    }

}
