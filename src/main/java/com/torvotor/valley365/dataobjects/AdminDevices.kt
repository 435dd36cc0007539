/*
 * Fetches one page of up to 20 devices from the server, sorted by serial and optionally filtered
 * by a search string, then parses them into shared list state. Results are written to the
 * companion object, not to the instance's own devices property, so every caller reads the same
 * list and count. A local broadcast is sent only after a successful parse, so listeners should
 * read the companion fields when they receive it. On a failed request the previous page stays in
 * place and only an analytics event is logged.
 */
package com.torvotor.valley365.dataobjects

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.utilities.ParseTool

import org.json.JSONObject

data class AdminDevices (val devices:ArrayList<DeviceItemNeeded>? = null) {
    lateinit var thisApp:RenraRenApplication
    lateinit var getDeviceURL:String

    /**
     * Shared by all instances: each successful call overwrites recordCount and replaces the
     * contents of deviceList.
     */
    companion object {
        var deviceList:ArrayList<DeviceItemNeeded> = ArrayList()
        var recordCount = 0
    }



    /**
     * Builds the request URL from resource strings, the encoded app name and the token, then
     * fetches the JSON with JSONParser.getJSONFromUrl.
     */
    fun getDevicesList(thisContext: Context, offset:Int, serial:String) {
        thisApp = thisContext.applicationContext as RenraRenApplication
        // Becomes an empty string when the name is null or the encoding is unsupported, so the URL
        // is still built.
        val encodedName = try {
            if (thisApp.name() != null) {
                  URLEncoder.encode(thisApp.name(), "ISO-8859-1")
            }
            else
            { ""}
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }

        // The two URLs differ only in the trailing searchString; for example, offset 40 with
        // serial "A1" ends in "&OffSet=40&Limit=20&searchString=A1".
        if(serial.isEmpty())
        {
            getDeviceURL = thisContext.resources.getString(R.string.apiPath) + thisContext.resources.getString(
                R.string.getDevicesURL) + encodedName + "&token=" + thisApp.token() + "&SortBy=serial&SortOrder=ASC&OffSet=$offset&Limit=20"
        }
            else
        {
            getDeviceURL = thisContext.resources.getString(R.string.apiPath) + thisContext.resources.getString(
                R.string.getDevicesURL) + encodedName + "&token=" + thisApp.token() + "&SortBy=serial&SortOrder=ASC&OffSet=$offset&Limit=20&searchString=" + serial
        }

        val json = JSONParser.getJSONFromUrl(getDeviceURL, thisContext)

        // A missing record_count counts as a failure, so deviceList and recordCount keep their
        // values from the last successful call.
        if(json == null || json.isNull("record_count"))
        {
           // Log the failed request, with everything after "token" stripped from the URL
                val encodedUrl = URLEncoder.encode(getDeviceURL.replaceAfter("token", ""))
                val dic = encodedUrl?.let {  hashMapOf("ServiceError" to "GetAdminDevices", "URL" to it)   }

                if (dic != null) {
                    AppCenterUtility.logEventWithInfo(thisApp, "ServiceError - Empty", dic)
                }

        }
            else
        {
            // record_count is read as a string and converted, so a non-numeric value throws a
            // NumberFormatException.
            recordCount = json.getString("record_count").toInt()
            val jsonArray = json.getJSONArray("devices")

            // Clearing first means the list holds only the current page rather than adding to
            // earlier pages.
            deviceList.clear()

        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray[i] as JSONObject

            val serial: String? = ParseTool.parseString(obj, "serial")
            val alias: String? = ParseTool.parseString(obj, "alias")
            val ownerUserName: String? = ParseTool.parseString(obj, "ownerUsername")
            val deviceType: String? = ParseTool.parseString(obj, "deviceType")
            val serviceType: String? = ParseTool.parseString(obj, "serviceType")
            val otap: Int? = ParseTool.parseInt(obj, "otap")
            // Versions fall back to "--" when absent, while the other fields may be null.
            val currentVersion: String = ParseTool.parseString(obj, "currentVersion", "--")
            val latestVersion: String = ParseTool.parseString(obj, "latestVersion", "--")


            deviceList.add(
                DeviceItemNeeded(
                    serial,
                    alias,
                    ownerUserName,
                    deviceType,
                    serviceType,
                    otap,
                    currentVersion,
                    latestVersion
                )
            )
        }


                // Sent only after the list is filled, so receivers see the complete page.
                val intent = Intent(thisContext.getString(R.string.kGetDevicesResponseReceiverBroadcast))
                LocalBroadcastManager.getInstance(thisContext).sendBroadcast(intent)



        }
    }
}
