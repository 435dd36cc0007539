/*
 * Loads the signed-in user's farms from the API and keeps the application's farm list in step with
 * the server, including renames. getFarmsByUserId builds a GET URL from the encoded username and
 * token, then hands the returned array to assignFarmData. assignFarmData turns each element into a
 * new Farm in thisApp.farms, and the app is then asked for its groups. updateFarmName sends a PUT
 * and reports progress through local broadcasts. On success it renames the matching farm in the
 * shared list. assignFarmData relies on thisApp and context, which are set by getFarmsByUserId.
 */
package com.torvotor.valley365.dataobjects

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvotor.valley365.activities.EditFarmOrGroupActivity
import com.torvotor.valley365.activities.SelectionInputActivity
import com.torvotor.valley365.utilities.Utilities

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.ParseTool

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Farm {

    var name = ""
    var farmDescription = ""
    var countryId: Int = 0
    var stateId: Int = 0
    var city = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var isOwner: Int = 0
    var isDefault: Boolean = false
    /**
     * Holds the server's farm id (kFarmId), not a list position; updateFarmName compares its
     * string form with EditFarmOrGroupActivity.farmIndex.
     */
    var index: Int = 0

    /**
     * Set only by getFarmsByUserId; assignFarmData reaches both through safe calls, so on an
     * instance where they were never set it neither clears nor fills the farm list.
     */
    var thisApp: RenraRenApplication? = null
    var context: Context? = null

    fun getFarmsByUserId(thisContext: Context) {

        context = thisContext

        // Get the application object
        thisApp = context!!.applicationContext as RenraRenApplication

        // Stays empty when the app has no name or encoding throws, and the empty value is then
        // passed to the credential check below.
        var encodedUsername = ""

        try {
            if (thisApp!!.name() != null)
                encodedUsername = URLEncoder.encode(thisApp!!.name(),
                        thisContext.getString(R.string.iso_standard_title))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        if (Utilities.checkUsernameTokenOrPwdNullOrEmpty(encodedUsername, thisApp!!.token()))
            return

        try {
            // The URL is apiPath, then the endpoint, then the encoded username and a token query
            // parameter; a null array returns early and leaves the existing farm list untouched.
            val theJSONArray = JSONParser.getJSONArrayFromUrl(context!!.resources.getString(R.string.apiPath) + context!!.resources.getString(R.string.getFarmsByUserId) + encodedUsername + "&token=" + thisApp!!.token(), context) ?: return

            assignFarmData(theJSONArray)
            // Runs only after the farm list has been rebuilt, and is skipped if parsing threw.
            thisApp!!.requestListedGroups()

        } catch (jsonError: IOException) {
            Log.e(SelectionInputActivity::class.java.name, "Unable to parse JSON file.", jsonError)
        } catch (jsonError: JSONException) {
            Log.e(SelectionInputActivity::class.java.name, "Unable to parse JSON file.", jsonError)
        }

    }

    fun assignFarmData(theJSONArray: JSONArray) {

        // Clearing first makes each response replace the list rather than append to it; an empty
        // array leaves the app with no farms.
        thisApp?.farms?.clear()

        val totalResults = theJSONArray.length()

        // Elements are parsed one at a time, so a JSONException drops only that element while the
        // rest are still added.
        for (i in 0 until totalResults) {
            try {
                val jsonObject = theJSONArray.getJSONObject(i)

                val newFarm = Farm()

                newFarm.index = ParseTool.parseInt(jsonObject, context?.getString(R.string.kFarmId))
                newFarm.name = ParseTool.parseString(jsonObject, context?.getString(R.string.kFarmName))
                newFarm.farmDescription = ParseTool.parseString(jsonObject, context?.getString(R.string.kFarmDesc))
                newFarm.countryId = ParseTool.parseInt(jsonObject, context?.getString(R.string.kFarmCountryId))
                newFarm.stateId = ParseTool.parseInt(jsonObject, context?.getString(R.string.kFarmStateId))
                newFarm.city = ParseTool.parseString(jsonObject, context?.getString(R.string.kCity))
                newFarm.latitude = ParseTool.parseDouble(jsonObject, context?.getString(R.string.kFarmLat))
                newFarm.longitude = ParseTool.parseDouble(jsonObject, context?.getString(R.string.kFarmLon))
                newFarm.isOwner = ParseTool.parseInt(jsonObject, context?.getString(R.string.kIsOwner))
                newFarm.isDefault = ParseTool.parseBoolean(jsonObject, context?.getString(R.string.default_farm))

                thisApp?.farms?.add(newFarm)

            } catch (e: JSONException) {
                //Do nothing
            }

        }

    }

    fun updateFarmName(thisUrl: URL, requestBody: String, context: Context) {

        val status: String
        var message = ""

        val thisApp = context.applicationContext as RenraRenApplication

        var encodedUsername = ""

        try {
            if (thisApp.name() != null)
                encodedUsername = URLEncoder.encode(thisApp.name(), "ISO-8859-1")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // This broadcast goes out before the PUT, whatever its outcome.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(context.getString(R.string.kUpdateFarmNameBroadcast)))
        val jsonObject = JSONParser.getJSONFromPutUrl(encodedUsername, thisApp.token(), thisUrl.toString(), requestBody, thisApp)!!

        Log.d("updateFarmNameResponse", jsonObject.toString())

        // A missing or null status becomes empty, which sends the response into the failure
        // branch.
        status = if (!jsonObject.isNull("status"))
            ParseTool.parseString(jsonObject, "status")
        else
            ""

        if (!jsonObject.isNull("message"))
            message = ParseTool.parseString(jsonObject, "message")

        // On success the first farm whose id matches farmIndex is renamed, for example the farm
        // with index 12 when farmIndex is "12". The same name is also stored on this instance.
        if (status == "success") {

            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(context.getString(R.string.kDataUpdatedBroadcast)))

            for (i in thisApp.farms.indices) {
                if (thisApp.farms[i].index.toString() == EditFarmOrGroupActivity.farmIndex) {
                    thisApp.farms[i].name = EditFarmOrGroupActivity.updatedFarmName
                    name = EditFarmOrGroupActivity.updatedFarmName
                    break
                }
            }
        } else {
            // The failure intent carries the server message, which is empty when the response had
            // none.
            val updateFailIntent = Intent(context.getString(R.string.kGroupNameUpdateFailedBroadcast))
            updateFailIntent.putExtra("GroupNameUpdateFailMessage", message)
            LocalBroadcastManager.getInstance(context).sendBroadcast(updateFailIntent)
        }

    }

}
