/*
 * Wraps the Embrace SDK singleton in static calls, and each call returns at once when the enabled
 * flag is off. User details are forwarded straight to Embrace. Timing goes through moments,
 * through spans, or through the tracking pair, which picks between the two at build time. Spans
 * are kept in a map by name between start and stop, so a stop call can find the span its start
 * created. The string constants give callers shared names, so a start and its stop match.
 */
package com.torvotor.embrace.utilities

import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.spans.EmbraceSpan
import net.renraren.wagnetmobile.BuildConfig
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

object EmbraceManager {
    /**
     * Every method checks this flag first, and no method here changes it.
     */
    private var enabled: Boolean = true
    /**
     * Holds the span started under each name, or null when createSpan gave none. Entries are never
     * removed, so starting a name again replaces the earlier span.
     */
    private val spanDict = HashMap<String, EmbraceSpan?>()

    @JvmStatic
    fun startEmbrace(thisApp: RenraRenApplication) {
        if (!enabled) return
        val embrace: Embrace = Embrace.getInstance()
        embrace.start(thisApp, true)
    }

    @JvmStatic
    fun addUserPersona(persona: String) {
        if (!enabled) return
        val embrace: Embrace = Embrace.getInstance()
        embrace.addUserPersona(persona)
    }

    @JvmStatic
    fun setUserIdentifier(userId: String) {
        if (!enabled) return
        val embrace = Embrace.getInstance()
        embrace.setUserIdentifier(userId)
    }

    @JvmStatic
    fun setUsername(username: String) {
        if (!enabled) return
        val embrace = Embrace.getInstance()
        embrace.setUsername(username)
    }

    @JvmStatic
    fun startMoment(withName: String) {
        if (!enabled) return
        val embrace = Embrace.getInstance()
        embrace.startMoment(withName)
    }

    @JvmStatic
    fun endMoment(withName: String) {
        if (!enabled) return
        val embrace = Embrace.getInstance()
        embrace.endMoment(withName)
    }

    @JvmStatic
    fun logUserDetails(name: String, userID: String) {
        if (!enabled) return
        val embrace = Embrace.getInstance()
        embrace.setUsername(name)
        embrace.setUserIdentifier(userID)
        // The user ID is added as the persona as well, not the name.
        embrace.addUserPersona(userID)
    }

    @JvmStatic
    fun startSpan(withName: String) {
        if (!enabled) return
        val embrace = Embrace.getInstance()
        val span = embrace.createSpan(withName)
        // createSpan may return null, so start runs only on a real span, but the null is still
        // stored under the name.
        span?.start()
        spanDict[withName] = span
    }

    @JvmStatic
    fun stopSpan(withName: String) {
        if (!enabled) return
        val embrace = Embrace.getInstance()
        // A name that was started gives back its stored span, even when that is null. An unknown
        // name gets a newly created span instead.
        val span = if (spanDict.containsKey(withName)) spanDict[withName] else embrace.createSpan(withName)
        span?.stop()
    }

    // Uses spans when traces are enabled in the build, moments otherwise
    @JvmStatic
    fun startEmbraceTracking(withName: String) {
        if (!enabled) return
        // The flag is fixed at build time, so a start and its matching stop always take the same
        // branch. Spans pair with spans and moments with moments.
        if (BuildConfig.IS_EMBRACE_TRACES_ENABLED) {
            val embrace = Embrace.getInstance()
            val span = embrace.createSpan(withName)
            span?.start()
            spanDict[withName] = span
        }
        else Embrace.getInstance().startMoment(withName)
    }

    @JvmStatic
    fun stopEmbraceTracking(withName: String) {
        if (!enabled) return
        if (BuildConfig.IS_EMBRACE_TRACES_ENABLED) {
            val embrace = Embrace.getInstance()
            val span = if (spanDict.containsKey(withName)) spanDict[withName] else embrace.createSpan(withName)
            span?.stop()
        }
        else Embrace.getInstance().endMoment(withName)
    }


    /**
     * Pass these as withName to both the start and the stop call. For example, HOME sends "Home"
     * to each, so they match.
     */
    const val HOME = "Home"
    const val SEND_CMD_TO_SUCCESS = "Send Command"
    const val DEVICE_DETAIL = "Device Detail"
    const val CONTACTS_SCREEN = "Contacts"
    const val GRAPH_SCREEN = "Graph"
    const val ALERT_SCREEN = "Alert"
    const val ACCOUNT_SCREEN = "Account"
    const val ADMINISTRATION_SCREEN = "Administration"
    const val SETTINGS_SCREEN = "Settings"
    const val CONFIGURATION_SCREEN = "Configuration"
    const val LOGIN = "Login"


    const val READINGS_SCREEN = "Readings"
    const val CROP_LINK_DETAIL = "CropLink Detail"
    const val INFO_SCREEN = "Info"
}
