/*
 * Fetches insight counts from the server and keeps them, with the status and message, on this
 * object. getInsights stores the context and application, builds a request URL from the encoded
 * user name, token and prospera token, and loads the JSON. It then copies the fields that are
 * present into this object and passes the object to the callback. assignInsightsData fills the
 * same fields from an already parsed object. It reads the total from "totalinsights", where
 * getInsights reads "count".
 */
package com.torvotor.valley365.dataobjects

import android.content.Context
import android.util.Log

import com.torvotor.valley365.activities.SelectionInputActivity
import com.torvotor.valley365.utilities.Utilities

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.ParseTool

import org.json.JSONException
import org.json.JSONObject

class Insights {

    /**
     * Set only inside getInsights; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context : Context
    lateinit var thisApp : RenraRenApplication
    var totalInsights = 0
    var unreadInsights = 0
    var status = ""
    var message = ""

    /**
     * gets the unread insights info.
     */
    fun getInsights(thisContext : Context, callback: (insights: Insights) -> Unit) {

        context = thisContext
        thisApp = context.applicationContext as RenraRenApplication

        // Stays empty when the name is null or the encoding is rejected, and that empty value goes
        // to the check below.
        var encodeUserame = ""
        try {
            if (thisApp.name() != null) {
                encodeUserame = URLEncoder.encode(thisApp.name(), "ISO-8859-1")
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // When this check fails or the prospera token is null, the method does nothing and the
        // callback is never called.
        if (Utilities.checkUsernameTokenOrPwdNullOrEmpty(encodeUserame, thisApp.token()) ||
            thisApp.prosperaToken == null) {

        } else {
            try {
                var currentUrl = context.resources.getString(R.string.apiPath) +
                        context.resources.getString(R.string.insightsInfoURL) + encodeUserame + "&token=" +
                        thisApp.token()

                currentUrl = "$currentUrl&prosperatoken=${thisApp.prosperaToken}"

                // A null result returns early, so the callback is skipped and the fields keep
                // their old values.
                val insights: JSONObject = (JSONParser.getJSONFromUrl(currentUrl,
                        context)) ?: return
                // Keys that are missing or JSON null leave the matching field unchanged, which on
                // a new object means 0 or "".
                if (!insights.isNull("status")) status = ParseTool.parseString(insights, "status")
                if (!insights.isNull("message")) message = ParseTool.parseString(insights, "message")
                if (!insights.isNull("count")) totalInsights = ParseTool.parseInt(insights, "count")
                if (!insights.isNull("unreadinsights")) unreadInsights = ParseTool.parseInt(insights, "unreadinsights")
                // The callback runs only after a successful parse. IO and JSON exceptions are
                // logged and also skip it.
                callback(this)
            } catch (e: IOException) {
                Log.e(SelectionInputActivity::class.java.name, "Unable to parse JSON file.", e)
            } catch (e: JSONException) {
                Log.e(SelectionInputActivity::class.java.name, "Unable to parse JSON file.", e)
            }
        }

    }


    /**
     * Parse the JSONObject passed thisJSONObject into this insights object's variables.
     *
     * @param thisJSONObject
     */
    fun assignInsightsData(thisJSONObject: JSONObject) {
        if (!thisJSONObject.isNull("status")) status = ParseTool.parseString(thisJSONObject, "status")
        if (!thisJSONObject.isNull("message")) message = ParseTool.parseString(thisJSONObject, "message")
        // This key differs from the "count" key read in getInsights, so the same total arrives
        // under two different names.
        if (!thisJSONObject.isNull("totalinsights")) totalInsights = ParseTool.parseInt(thisJSONObject, "totalinsights")
        if (!thisJSONObject.isNull("unreadinsights")) unreadInsights = ParseTool.parseInt(thisJSONObject, "unreadinsights")
        Log.i("sendChangePassword", " $status, $message")
    }


}
