/*
 * Builds Firebase Analytics event parameter bundles and sends events through one shared
 * FirebaseAnalytics instance held by a singleton object. The instance is fetched once, when the
 * object is first used, and logEvent forwards an event name and a Bundle to it. Each get/post
 * helper fills a fresh Bundle with a fixed event_category and ITEM_ID plus the caller's values,
 * ready to hand to logEvent. logUserScope copies the signed-in user's identity and settings into
 * user properties and into EmbraceManager. Two getWidgetType overloads turn application enum
 * values into the label strings that several helpers store under Widget_type.
 */
package net.renraren.wagnetmobile.utilities

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.torvotor.embrace.utilities.EmbraceManager

import java.util.Locale

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

object FirebaseAnalyticsManager {

    /**
     * Assigned in init. Every use goes through a safe call, so logging and user-property calls do
     * nothing while it is null.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Runs after the field initializer, when the field is still null, so the check passes and the
     * shared Firebase.analytics instance is stored.
     */
    init {
        if (null == mFirebaseAnalytics) {
            mFirebaseAnalytics = Firebase.analytics
        }
    }

    @JvmStatic
    fun logEvent(event: String, param: Bundle) {
        // The Bundle goes to Firebase unchanged. Nothing happens if the instance was never set.
        mFirebaseAnalytics?.logEvent(event, param)
    }

    @JvmStatic
    fun logUserScope(thisApp: RenraRenApplication) {
        if (thisApp.userID() == null || thisApp.name() == null)     //  no user id or name?
            return                                                  //  then return

        // Because of the guard, the "demo" and "0000" fallbacks on this line and the userId
        // property only matter if name() or userID() return null on a later call. userType and
        // language fall back to "customer" and "en" when they are null.
        mFirebaseAnalytics?.setUserProperty("userName", thisApp.name() ?: "demo")
        mFirebaseAnalytics?.setUserId(thisApp.userID())
        mFirebaseAnalytics?.setUserProperty("userType", thisApp.userType ?: "customer")
        mFirebaseAnalytics?.setUserProperty("language", thisApp.language ?: "en")
        // Reads the default locale at call time, so a later change of system language is only
        // recorded after this method runs again.
        mFirebaseAnalytics?.setUserProperty("device_language", Locale.getDefault().language ?: "en")
        mFirebaseAnalytics?.setUserProperty("user_device_type", "Android")
        mFirebaseAnalytics?.setUserProperty("application", "V365")
        mFirebaseAnalytics?.setUserProperty("userId", thisApp.userID() ?: "0000")

        // Mirrors the same identity into EmbraceManager, using the user ID both as identifier and
        // as persona. The !! assertions rely on the early return above having seen non-null
        // values.
        EmbraceManager.setUsername(thisApp.name()!!)
        EmbraceManager.setUserIdentifier(thisApp.userID()!!)
        EmbraceManager.addUserPersona(thisApp.userID()!!)
    }


    @JvmStatic
    fun getLoginAnalyticsParams(): Bundle {
        // Takes no input and returns a new Bundle on each call, so a caller may add keys without
        // affecting other events.
        val params = Bundle()
        params.putString("event_category", "V365LoginPage")
        params.putString("ITEM_ID", "V365_login_page")
        return params
    }
    @JvmStatic
    fun postInvalidLoginAnalyticsParams(): Bundle {
        val params = Bundle()
        params.putString("event_category", "V365InvalidLoginDialog")
        params.putString("ITEM_ID", "V365_invalid_login_dialog")
        return params
    }
    @JvmStatic
    fun postSuccessLoginAnalyticsParams(pageType: String): Bundle {
        // Only page_type varies with the caller; category and ITEM_ID are fixed.
        val params = Bundle()
        params.putString("event_category", "V365LandingPage")
        params.putString("ITEM_ID", "landing_page")
        params.putString("page_type", pageType)
        return params
    }

    @JvmStatic
    fun getLandingPageModulesParams(moduleType: String): Bundle {
        val params = Bundle()
        params.putString("event_category", "LandingPageModules")
        params.putString("ITEM_ID", "nav_module_page_view")
        params.putString("module_type", moduleType)
        return params
    }

    @JvmStatic
    fun getMainMenuOptionsParams(mainMenuOption: String): Bundle {
        val params = Bundle()
        params.putString("event_category", "MainMenuOptions")
        params.putString("ITEM_ID", "nav_mainMenu_page_view")
        params.putString("selected_page_type", mainMenuOption)
        return params
    }

    /**
     * Every value is written, including empty strings. lateralType is stored under "Linear", and
     * Widget_type is always the fixed detail-view label.
     */
    @JvmStatic
    fun getCommandNavigationParams(serial: String, serialType: String, label: String, lateralType: String): Bundle {
        val params = Bundle()
        params.putString("event_category", "DeviceInteractions")
        params.putString("ITEM_ID", "Device_Detail_View_Click_Events")
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Label", label)
        params.putString("CommandCenter", "device_detail_View")
        params.putString("Linear", lateralType)
        params.putString("Widget_type", "DetailView Interactions")
        return params
    }

    @JvmStatic
    fun getDeviceInteractionsParams(
        itemId: String, serial: String, serialType: String,
        label: String, values: ArrayList<String> = arrayListOf(), linear: String, widgetType: String
    ): Bundle {
        // Label is left out when empty, and Widget_type is always written, even when empty. Each
        // entry of values becomes a 1-based key: ["On", "50"] gives Value1="On" and Value2="50".
        // An empty list adds no Value keys.
        val params = Bundle()
        params.putString("event_category", "DeviceInteractions")
        params.putString("ITEM_ID", itemId)
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        if (label.isNotEmpty()) params.putString("Label", label)
        params.putString("CommandCenter", "device_detail_View")
        if (values.isNotEmpty()) {
            values.forEachIndexed { index, value ->
                params.putString("Value${index + 1}", value)
            }
        }
        params.putString("Linear", linear)
        params.putString("Widget_type", widgetType)
        return params
    }

    @JvmStatic
    fun getDeviceCommandsParams(
        itemId: String,
        serial: String,
        serialType: String,
        command: String,
        values: ArrayList<String> = arrayListOf(),
        linear: String,
        widgetType: String
    ): Bundle {
        // Command is always written. Widget_type is left out when empty, and values are numbered
        // from Value1 as in the interactions builder.
        val params = Bundle()
        params.putString("event_category", "DeviceCommands")
        params.putString("ITEM_ID", itemId)
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Command", command)
        if (values.isNotEmpty()) {
            values.forEachIndexed { index, value ->
                params.putString("Value${index + 1}", value)
            }
        }
        params.putString("CommandCenter", "device_detail_View")
        params.putString("Linear", linear)
        if (widgetType.isNotEmpty()) params.putString("Widget_type", widgetType)
        return params
    }

    @JvmStatic
    fun getCommandTrayDeviceCommandsParams(
        itemId: String,
        serial: String,
        serialType: String,
        trayDismiss: String,
        values: ArrayList<String> = arrayListOf(),
        commandCount: String,
        linear: String,
        widgetType: String
    ): Bundle {
        // Shares the DeviceCommands category with getDeviceCommandsParams but has no Command key.
        // Instead it records tray_dismiss and count_command_tray, both as strings supplied by the
        // caller.
        val params = Bundle()
        params.putString("event_category", "DeviceCommands")
        params.putString("ITEM_ID", itemId)
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("tray_dismiss", trayDismiss)
        if (values.isNotEmpty()) {
            values.forEachIndexed { index, value ->
                params.putString("Value${index + 1}", value)
            }
        }
        params.putString("count_command_tray", commandCount)
        params.putString("CommandCenter", "device_detail_View")
        params.putString("Linear", linear)
        if (widgetType.isNotEmpty()) params.putString("Widget_type", widgetType)
        return params
    }

    @JvmStatic
    fun getWidgetType(thisTableType: RenraRenApplication.pivotTableType): String {
        // The four speed and rate table types all map to the same "Speed VRI" label. Any type not
        // listed, including values added to the enum later, yields "NA".
        val widgeType = when (thisTableType) {
            RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED -> "Speed VRI"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE -> "Speed VRI"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE -> "Speed VRI"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE -> "Speed VRI"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY -> "Aux"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN -> "End Gun 1"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD -> "VFD"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS -> "Programs"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1 -> "Aux 1"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2 -> "Aux 2"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2 -> "End Gun 2"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3 -> "End Gun 3"
            RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4 -> "End Gun 4"
            else -> "NA"
        }
        return widgeType
    }

    @JvmStatic
    fun getWidgetType(commandType: RenraRenApplication.pendingCommandType): String {
        // Only the two stop-in-slot command types get a label. Every other pending command yields
        // "NA".
        val widgeType = when (commandType) {
            RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE -> "SIS"
            RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ANGLE -> "Dual SIS"
            else -> "NA"
        }
        return widgeType
    }

    @JvmStatic
    fun getDeviceInteractionsCVRParams(serial: String, serialType: String, label: String, origin: String, moduleType: String): Bundle {
        // Fixed ITEM_ID and Feature_type. All five arguments are written as given, even when
        // empty.
        val params = Bundle()
        params.putString("event_category", "DeviceInteractions")
        params.putString("ITEM_ID", "Marketing_Prompts_Click_Events")
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Label", label)
        params.putString("Origin", origin)
        params.putString("module_type", moduleType)
        params.putString("Feature_type", "Scheduling_CVR")

        return params
    }

    @JvmStatic
    fun getInAppMessageParams(label: String, values: ArrayList<String> = arrayListOf()): Bundle {
        // Label is added only when non-empty, values become Value1..ValueN, and Origin is always
        // "landing_page", whatever screen calls this.
        val params = Bundle()
        params.putString("event_category", "DeviceInteractions")
        params.putString("ITEM_ID", "InAppMessage_Popover_Click_Events")
        if(label.isNotEmpty()) { params.putString("Label", label) }
        if(values.isNotEmpty()) {
            values.forEachIndexed { index, value ->
                params.putString("Value${index+1}", value)
            }
        }
        params.putString("Origin", "landing_page")
        params.putString("Feature_type", "InAppMessage")
        return params
    }



    @JvmStatic
    fun getProgramDeviceInteractionsParams(itemId: String, serial: String, serialType: String, label: String,
                                           source: String, values: ArrayList<String> = arrayListOf(), linear:String, widgetType: String): Bundle {
        // Label, source and Widget_type are optional and left out when empty. Unlike
        // getDeviceInteractionsParams, this builder adds no CommandCenter key.
        val params = Bundle()
        params.putString("event_category", "DeviceInteractions")
        params.putString("ITEM_ID", itemId)
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        if (label.isNotEmpty()) params.putString("Label", label)
        if (source.isNotEmpty()) params.putString("source", source)
        if (values.isNotEmpty()) {
            values.forEachIndexed { index, value ->
                params.putString("Value${index+1}", value)
            }
        }
        params.putString("Linear", linear)
        if (widgetType.isNotEmpty()) params.putString("Widget_type", widgetType)

        return params
    }

    @JvmStatic
    fun getDeviceInteractionsTermsOfUse(label: String, value:String = "", source: String): Bundle {
        // Uses a single unnumbered "Value" key, left out when value is empty, which is the
        // default. Label and source are always written.
        val params = Bundle()
        params.putString("event_category", "terms_of_use")
        params.putString("ITEM_ID", "terms_of_use_click_event")
        params.putString("Label", label)
        if (value.isNotEmpty()) {
            params.putString("Value", value)
        }
        params.putString("source", source)
        params.putString("Feature_type", "Terms of use")
        return params
    }

    @JvmStatic
    fun getDeviceConfigurations(label: String, serial: String, serialType: String, linear: String): Bundle{
        // All four arguments are written unconditionally. ITEM_ID and Feature_type are fixed for
        // the configuration event.
        val params = Bundle()
        params.putString("event_category", "DeviceConfigurations")
        params.putString("ITEM_ID", "add_config_to_device")
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Label", label)
        params.putString("CommandCenter", "device_detail_View")
        params.putString("Linear", linear)
        params.putString("Feature_type", "Device Configuration")
        return params
    }

    @JvmStatic
    fun getDeviceReadingsAnalytics(serial: String, serialType: String, command: String, linear: String): Bundle {
        // Records which read command was sent. Category, ITEM_ID and Feature_type are fixed.
        val params = Bundle()
        params.putString("event_category", "DeviceReadings")
        params.putString("ITEM_ID", "send_request_reading_to_device")
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Command", command)
        params.putString("CommandCenter", "device_detail_View")
        params.putString("Linear", linear)
        params.putString("Feature_type", "Device Readings")
        return params
    }

    @JvmStatic
    fun getDeviceInfoParams(serial: String, serialType: String, label: String,source: String, linear: String): Bundle{
        // Every argument is written as given. There is no CommandCenter key, unlike the command
        // and configuration builders.
        val params = Bundle()
        params.putString("event_category", "DeviceInfo")
        params.putString("ITEM_ID", "device_info_actions")
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Label", label)
        params.putString("source", source)
        params.putString("Linear", linear)
        params.putString("Feature_type", "Device Info")
        return params
    }

    @JvmStatic
    fun getDeviceInteractionsForceUpdateParams(label: String, minVersion: String, values: ArrayList<String> = arrayListOf()): Bundle {
        // Label and min_version are always set, and values are numbered from Value1 only when the
        // list is non-empty.
        val params = Bundle()
        params.putString("event_category", "DeviceInteractions")
        params.putString("ITEM_ID", "Forceupdate_Popover_Click_Events")
        params.putString("Label", label)

        if(values.isNotEmpty()) {
            values.forEachIndexed { index, value ->
                params.putString("Value${index+1}", value)
            }
        }

        params.putString("min_version", minVersion)
        params.putString("Feature_type", "Forceupdate")
        return params
    }

    @JvmStatic
    fun getDeviceGraphParams(serial: String?, serialType: String, label: String, source: String, linear: String): Bundle{
        // serial may be null. Bundle.putString accepts null, so the Serial key is still present,
        // mapped to null.
        val params = Bundle()
        params.putString("event_category", "Device Graphs")
        params.putString("ITEM_ID", "device_graphs_actions")
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Label", label)
        params.putString("source", source)
        params.putString("Linear", linear)
        params.putString("Feature_type", "Device Graphs")
        return params
    }

    @JvmStatic
    fun getSISFavoriteInfoParams(itemId: String, serial: String, serialType: String, label: String,
                                       values: ArrayList<String> = arrayListOf(), linear:String, source: String): Bundle {
        // Label and source are always written, even when empty. values become Value1..ValueN.
        val params = Bundle()
        params.putString("event_category", "SISFavorites")
        params.putString("ITEM_ID", itemId)
        params.putString("Serial", serial)
        params.putString("Serial_type", serialType)
        params.putString("Label", label)
        if (values.isNotEmpty()) {
            values.forEachIndexed { index, value ->
                params.putString("Value${index + 1}", value)
            }
        }
        params.putString("Linear", linear)
        params.putString("source", source)
        params.putString("Feature_type", "SIS Favorites")

        return params
    }

    @JvmStatic
    fun getIntuitiveSearchParams(label: String): Bundle {
        // The only builder here without an event_category key. page_type and Feature_type are
        // constant strings, so only Label depends on the caller.
        val params = Bundle()
        params.putString("ITEM_ID", "Intuitive_search_click_events")
        params.putString("Label", label)
        params.putString("page_type", "pageType")
        params.putString("Feature_type", "Intuitive_search")
        return params
    }
}
