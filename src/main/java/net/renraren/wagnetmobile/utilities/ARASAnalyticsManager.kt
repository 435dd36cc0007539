/*
 * Sends Firebase Analytics events for the device configuration screen. Callers build a parameter
 * Bundle with one of the two builders and pass it, with an event name, to logARASEvent. Both
 * builders fill the same five keys and differ only in ITEM_ID and Feature_type, so an ARAS toggle
 * and a machine type change are told apart by those two values.
 */
package net.renraren.wagnetmobile.utilities

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object ARASAnalyticsManager {

    const val ARAS = "ARAS"
    const val ARAS_OFF = "ARAS OFF"
    const val ARAS_ON = "ARAS ON"
    const val I4L = "I4L"

    /**
     * Resolved once, when the object is first touched; logARASEvent does nothing while this is
     * null.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = Firebase.analytics

    private const val ARAS_MANAGE_CLICK_EVENTS = "ar_as_manage_click_events"
    private const val MACHINE_TYPE = "machine_type"

    private const val DEVICE_CONFIGURATION_SCREEN = "device_configuration_screen"

    @JvmStatic
    fun logARASEvent(event: String, param: Bundle) {
        mFirebaseAnalytics?.logEvent(event, param)
    }

    @JvmStatic
    fun getARASConfigEventParams(label: String, serialType: String): Bundle {

        val bundle = Bundle()

        bundle.putString("ITEM_ID", ARAS_MANAGE_CLICK_EVENTS)
        bundle.putString("Label", label)
        bundle.putString("Serial_type", serialType)
        bundle.putString("page_type", DEVICE_CONFIGURATION_SCREEN)
        bundle.putString("Feature_type", ARAS)

        return bundle
    }

    @JvmStatic
    fun getMachineTypeConfigEventParams(label: String, serialType: String): Bundle {

        val bundle = Bundle()

        bundle.putString("ITEM_ID", MACHINE_TYPE)
        bundle.putString("Label", label)
        bundle.putString("Serial_type", serialType)
        bundle.putString("page_type", DEVICE_CONFIGURATION_SCREEN)
        bundle.putString("Feature_type", I4L)

        return bundle
    }


}
