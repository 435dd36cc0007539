/*
 * Posts a swap request body to the backend and reports the result through local broadcasts. The
 * URL joins two string resources with the app's token and the URL-encoded username, JSONParser
 * sends the body, and the parsed reply picks the broadcast to send. Receivers registered for the
 * success or failure action read "successMessage" or "errorMessage" from the intent. When the
 * parser returns null, no broadcast is sent at all.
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

import org.json.JSONObject

data class Swap(
        var originalSerial: String? = null,
        var swapSerial: String? = null
) {
    fun swapSerialRequest(requestBody: String, context : Context) {
        val app = context.applicationContext as RenraRenApplication
        var username = ""
        try {
            // A null name is encoded as an empty string; if encoding throws, username keeps its
            // initial value and the request is still sent.
            username = URLEncoder.encode(app.name() ?: "", "ISO-8859-1")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // The token and username are added as query parameters after the postSwapURL resource,
        // which is appended to apiPath with no separator inserted here.
        val urlString = context.getResources().getString(R.string.apiPath) + context.getResources()
                .getString(R.string.postSwapURL) + "&token=" + app.token() + "&username=" + username

        //Get JSON data from the backend
        val jsonObj: JSONObject? = JSONParser.getJSONFromPostBodyUrl(urlString, context, requestBody)
        if (jsonObj != null) {
            // Any status other than "success" goes to the failure branch.
            if (jsonObj.getString("status") == "success") {
                //Return the response message
                val successMessage = jsonObj.getString("message")
                val responseIntent = Intent(context.getString(R.string.kGetSwapSucessResponseReceiverBroadcast))
                responseIntent.putExtra("successMessage", successMessage)
                LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent)
            } else {
                var errorMessage : String = ""
                val errorObject = jsonObj.optJSONObject("errors")
                // A missing or non-object "errors" gives an empty iterator, so the broadcast
                // carries an empty errorMessage; note that a key name is sent, not its value.
                val iter = errorObject?.keys() ?: emptyList<String>().iterator()
                // The last key of the errors object becomes the message
                while (iter.hasNext()) {
                    try {
                        errorMessage = iter.next()
                    } catch (e: Exception) {

                    }
                }
                //Return the failure message
                val responseIntent = Intent(context.getString(R.string.kGetSwapFailureResponseReceiverBroadcast))
                responseIntent.putExtra("errorMessage", errorMessage)
                LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent)
            }
        }
    }
}
