/*
 * Posts a customer-creation request body to a URL built from string resources, the application's
 * token and its URL-encoded name, then reports the result through local broadcasts. The method
 * works only from its requestBody and context, not from the class's properties. A response whose
 * text holds both "customer_id" and "dealer_id" counts as success. Any other response sends a
 * failure broadcast, with an error key attached when one can be read. A null response sends
 * nothing.
 */
package com.torvotor.valley365.dataobjects.createUser

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

data class CreateCustomerRequest(val locale: String? = null, val emailId: String? = null,
                                 val firstName: String? = null, val zipCode: String? = null,
                                 val address2: String? = null, val address1: String? = null,
                                 val city: String? = null, val phone1: String? = null,
                                 val phone3: String? = null, val username: String? = null,
                                 val phone2: String? = null, val state: String? = null,
                                 val billTo: String? = null, val country: String? = null,
                                 val lastName: String? = null, val farmName: String? = null,
                                 val password: String? = null) {

    fun createCustomerRequest(requestBody: String, context: Context) {
        val renraRenApplication = context.applicationContext as RenraRenApplication
        // Stays empty if the application name is null or encoding fails, so the URL then ends with
        // "&username=".
        var name = ""
        try {
            if (renraRenApplication.name() != null)
                // Form encoding turns spaces into '+', so "Ann Lee" becomes "Ann+Lee".
                name = URLEncoder.encode(renraRenApplication.name(), "ISO-8859-1")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val apiPath = context.resources.getString(R.string.apiPath)
        val createCustomerURL = context.resources.getString(R.string.createCustomerURL)

        val token = renraRenApplication.token()
        // The token is appended unencoded; with apiPath "A", createCustomerURL "B", token "T" and
        // name "N", this gives "AB&token=T&username=N".
        val joParamsUri = apiPath.plus(createCustomerURL).plus("&token=").plus(token).plus("&username=").plus(name)

        // On a null response the method returns with no broadcast, so listeners hear neither
        // success nor failure.
        val createCustomerJSONResponse = JSONParser.getJSONFromPostBodyUrl(joParamsUri, context, requestBody) ?: return

        // This is a substring test on the whole JSON text, so matching words in nested objects or
        // in values also count as success.
        if (createCustomerJSONResponse.toString().contains("customer_id") && createCustomerJSONResponse.toString().contains("dealer_id")) {
            val createCustomerSuccessIntent = Intent(context.getString(R.string.kCreateCustomerSuccessResponse))
            LocalBroadcastManager.getInstance(context).sendBroadcast(createCustomerSuccessIntent)
        } else {
            try {
                // A response without an "errors" object throws here and ends in the outer catch,
                // which sends the failure broadcast without an error message.
                val errorJsonObject = createCustomerJSONResponse.getJSONObject("errors")
                val keys = errorJsonObject.keys()
                // Without any error key, reading this throws and the outer catch sends the failure broadcast
                lateinit var errorMessage: String
                while (keys.hasNext()) {
                    try {
                        val key = keys.next()
                        // Each pass overwrites the last one, so the message is the last key name
                        // in the errors object, not that key's value.
                        errorMessage = key
                    } catch (e: Exception) {
                        // skip keys that cannot be read
                    }
                }
                val createCustomerErrorIntent = Intent(context.getString(R.string.kCreateCustomerFailureResponse))
                // Receivers read the message from the "errorMessage" extra.
                createCustomerErrorIntent.putExtra("errorMessage", errorMessage)
                LocalBroadcastManager.getInstance(context).sendBroadcast(createCustomerErrorIntent)
            } catch (exception: Exception) {
                exception.printStackTrace()
                // Unlike the broadcast above, this failure intent carries no "errorMessage" extra.
                val createCustomerErrorIntent = Intent(context.getString(R.string.kCreateCustomerFailureResponse))
                LocalBroadcastManager.getInstance(context).sendBroadcast(createCustomerErrorIntent)
            }

        }
    }
}
