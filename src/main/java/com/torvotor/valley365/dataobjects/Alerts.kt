/*
 * Fetches the user's recent alert history from the server and rebuilds the shared
 * AlertsFragment.alertsList from the JSON reply. getAlertsHistory URL-encodes the username,
 * returns early without valid credentials, builds the request URL, parses each alert and its
 * recipients into Alerts objects, and finally sends a local success or failure broadcast.
 * Listeners should read alertsList only after that broadcast, since the list is cleared and
 * refilled first. The top-level helpers turn txt_time strings into a short display form and
 * compute past dates.
 */
package com.torvotor.valley365.dataobjects

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.fragments.AlertsFragment
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.ParseTool

import org.json.JSONArray
import org.json.JSONObject

data class Alerts(val id: Int? = null, val uid: Int? = null, val serial: Int? = null, var device_name: String? = null, val sid_type: Int? = null, val sub_type: Int? = null, var alert_name: String? = null, var txt_msg: String? = null, var txt_time: String? = null, var created_dt: String? = null, var recepients: ArrayList<Recipients>? = null) {
    companion object {
        /**
         * Shared by every instance and by parseAndFormatDateTime; SimpleDateFormat keeps internal
         * state, so calls using it must not run concurrently.
         */
        var txtTimeFormatter = SimpleDateFormat("E MMM d HH:mm:ss yyyy", Locale.ENGLISH)
    }
    /**
     * Set at the start of getAlertsHistory; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisApp: RenraRenApplication
    fun getAlertsHistory(thisContext: Context) {
        thisApp = thisContext.applicationContext as RenraRenApplication
        // Stays empty if the name is null or encoding fails, so the credential check below returns
        // early.
        var encodedUsername = ""
        try {
            if (thisApp.name() != null)
                // The charset name for encoding is read from a string resource.
                encodedUsername = URLEncoder.encode(thisApp.name(), thisContext.getString(R.string.iso_standard_title))
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }

        // Do nothing if username or token or password is null or empty. Just return.
        if(Utilities.checkUsernameTokenOrPwdNullOrEmpty(encodedUsername, thisApp.token()))
            return

        // The base path and endpoint come from resources; the username, token and two fixed query
        // values are appended in this order.
        val alertsHistoryURLString = (thisContext.resources.getString(R.string.apiPath)
                + thisContext.resources.getString(R.string.getAlertsHistory)
                + encodedUsername
                + "&token=" + thisApp.token()
                + "&daterange=3"
                + "&isCount=0")

        // The token is masked so it never reaches the log
        Log.d("alertsHistoryURLString", alertsHistoryURLString.replace("&token=" + thisApp.token(), "&token=***"))
        // If no JSON comes back, the method returns without touching the list or sending any
        // broadcast.
        val json: JSONObject = JSONParser.getJSONFromUrl(alertsHistoryURLString, thisContext) ?: return
        var status = ""
        var errorMessage = ""
        var alerts: JSONArray? = null
        // Status and message are read only when "alerts" is absent or null, so a reply that has
        // alerts always leads to the success broadcast.
        if (!json.isNull("alerts")) {
            alerts = ParseTool.parseJSONArray(json, "alerts")
        } else {
            if (!json.isNull("status")) {
                status = ParseTool.parseString(json, "status")
            }
            if (!json.isNull("message")) {
                errorMessage = ParseTool.parseString(json, "message")
            }
        }


        if (alerts != null && alerts.length() > 0) {
            // Cleared before refilling so the list holds only this reply's entries.
            AlertsFragment.alertsList.clear()
            for (i in 0 until alerts.length()) {
                val id = ParseTool.parseInt(alerts.get(i) as JSONObject, "id")
                val uid = ParseTool.parseInt(alerts.get(i) as JSONObject, "uid")
                val serial = ParseTool.parseInt(alerts.get(i) as JSONObject, "serial")
                val device_name = ParseTool.parseString(alerts[i] as JSONObject, "device_name")
                val sid_type = ParseTool.parseInt(alerts.get(i) as JSONObject, "sid_type")
                val sub_type = ParseTool.parseInt(alerts.get(i) as JSONObject, "sub_type")
                var alert_name = ParseTool.parseString(alerts.get(i) as JSONObject, "alert_name")
                val txt_msg = ParseTool.parseString(alerts.get(i) as JSONObject, "txt_msg")
                val txt_time = ParseTool.parseString(alerts.get(i) as JSONObject, "txt_time")
                val created_dt = ParseTool.parseString(alerts.get(i) as JSONObject, "created_dt")

                val alert_extended_info_key = ParseTool.parseString(alerts.get(i) as JSONObject, "alert_extended_info_key")
                // When the key parses to a number, the fault category text is appended to
                // alert_name on a new line; -1 is treated as no usable code.
                if(alert_extended_info_key != null && alert_extended_info_key.isNotEmpty()) {
                    val errorCodeFromKey = Utils.convertStringToNumber(alert_extended_info_key)
                    if (errorCodeFromKey != -1) {
                        alert_name += "\n" + RenraRenApplication.VFDFaultCategoryType.setType(errorCodeFromKey).toString(thisContext)
                    }
                }

                var recepients: ArrayList<Recipients>? = null
                val recepientsArray = ParseTool.parseJSONArray(alerts.get(i) as JSONObject, "recepients")
                if (recepientsArray != null) {
                    recepients = ArrayList()
                    for (i2 in 0 until recepientsArray.length()) {
                        val name = ParseTool.parseString(recepientsArray.get(i2) as JSONObject, "name")
                        val contact = ParseTool.parseString(recepientsArray.get(i2) as JSONObject, "contact")
                        recepients.add(Recipients(name, contact))
                    }
                    val alerts = Alerts(id, uid, serial, device_name, sid_type, sub_type, alert_name, txt_msg, txt_time, created_dt, recepients)
                    AlertsFragment.alertsList.add(alerts)
                }

            }
        } else {
            // A missing or empty alerts array leaves the list empty rather than keeping older
            // entries.
            AlertsFragment.alertsList.clear()
        }

        // Only a status of exactly "error" sends the failure broadcast carrying the message; any
        // other status, including empty, counts as success.
        if (status == "error") {
            val rIntent = Intent(thisContext.resources.getString(R.string.kGetHistoricalAlertsFailBroadcast))
            rIntent.putExtra("ErrorMessage", errorMessage)
            LocalBroadcastManager.getInstance(thisContext).sendBroadcast(rIntent)
        } else {
            val rIntent = Intent(thisContext.resources.getString(R.string.kGetHistoricalAlertsSuccessBroadcast))
            LocalBroadcastManager.getInstance(thisContext).sendBroadcast(rIntent)
        }
    }
}

/**
 * Parses with the shared "E MMM d HH:mm:ss yyyy" formatter and reformats in the default locale, so
 * a time of 14:07:09 becomes 02:07 PM; returns an empty string if parsing fails.
 */
fun parseAndFormatDateTime(dateString: String): String {
    try {
        val date = Alerts.txtTimeFormatter.parse(dateString)
        val formatter = SimpleDateFormat("MM/dd/yy hh:mm a")
        return formatter.format(date)
    } catch (e: Exception) {
        println(e)
    }
    return ""
}

/**
 * Keeps the current time of day, so 3 gives the moment exactly three days before now, rolling back
 * across month and year boundaries.
 */
fun getDaysAgo(daysAgo: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
    return calendar.time
}

private fun yesterday(): Date {
    val cal = Calendar.getInstance()
    cal.add(Calendar.DATE, -1)
    return cal.time
}
