/*
 * Holds a readings payload with its error, and fetches a device's readings from the server.
 * getDeviceReadings builds a request URL from app resources and the application's name and token.
 * It parses the returned JSON into headerList and childrenList, wraps them in a new
 * ReadingsResponse and stores that in DeviceFragment.readingsResponses. It then sends a local
 * broadcast with no extras, with one action for success and another for failure, so the parsed
 * data is only in that shared list.
 */
package com.torvotor.valley365.dataobjects.getreadings

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.JSONParser
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.fragments.DeviceFragment

data class ReadingsResponse (

	var readinglist : Readinglist? = null,
	val error : Error? = null

){
    /**
     * Set at the start of each getDeviceReadings call; reading it before the first call throws.
     */
    lateinit var thisApp: RenraRenApplication
    /**
     * Handed by reference into the stored response; it is not cleared between calls, so a second
     * call on the same instance appends after the earlier entries.
     */
    var headerList = ArrayList<String>()
    var childrenList = arrayListOf<List<String>>()
    /**
     * Fetches readings for serialNum and broadcasts success or error. A null JSON sends no
     * broadcast; any parse failure sends the error broadcast.
     */
    fun getDeviceReadings(thisContext : Context, serialNum : String) {
        thisApp = (thisContext.applicationContext as RenraRenApplication)
        var name = ""
        try {
            // A null name gives an empty username; otherwise the name is form-encoded as
            // ISO-8859-1, e.g. a space becomes '+'.
            name= if (thisApp.name() != null) {
                URLEncoder.encode(thisApp.name(), "ISO-8859-1")
            } else {
                ""
            }
        } catch (e: UnsupportedEncodingException) {
            // If encoding fails, name keeps its empty default and the request is still made.
            e.printStackTrace()
        }
        val url: String = thisContext.resources.getString(R.string.apiPath)+thisContext.resources.getString(R.string.getReadingsData) + serialNum +"&username=" + name + "&token=" + thisApp.token() + "&num=" + thisContext.resources.getString(R.string.readings_count)
        // The token is left out of the log
        Log.i("getDeviceReadingsURL",url.substringBefore("&token="))
        val json = JSONParser.getJSONFromUrl(url, thisContext)
        if (json != null) {
            try {
                // org.json's isNull is true both when the key is missing and when it holds JSON
                // null, so either case takes the error branch.
                val isReadingListValid: Boolean = json.isNull("readinglist") == false

                if (isReadingListValid) {
                    // Cleared before parsing, so a failure below leaves the list empty and sends
                    // the error broadcast.
                    DeviceFragment.readingsResponses.clear()
                    val readingsList = json.getJSONObject("readinglist")
                    val headers = readingsList.getJSONArray("headers")

                    if (headers != null) {
                        val headersCount = headers.length()


                        for (index in 0 until headersCount)
                        {
                            headerList.add(headers.get(index).toString())
                        }


                    }

                    // getInt throws if a count is missing or not numeric, which ends in the catch
                    // and sends the error broadcast after the shared list was already cleared.
                    val headersCount = readingsList.getInt("numheaders")
                    val readingsCount = readingsList.getInt("numreadings")

                    // With zero readings the readings array is not read, so this call adds no
                    // rows.
                    if (readingsCount > 0)
                    {
                        val readingslst = readingsList.getJSONArray("readings")

                        val itemslist = readingslst.length()


                        // Each reading is an array of values, one per header
                        for (index in 0 until itemslist)
                        {
                            // Example: readings [["1","2"],["3","4"]] adds the rows [1,2] and
                            // [3,4], with each value converted by toString; row length is not
                            // checked against numheaders.
                            val pairString = readingslst.getJSONArray(index)


                            var pairsArray = ArrayList<String>()

                            for (index2 in 0 until pairString.length()) {
                                pairsArray.add(pairString.get(index2).toString())


                            }

                            childrenList.add(pairsArray)


                        }



                    }

                    // The error object and its txt are required even on success; if either is
                    // absent, an exception is thrown and the error broadcast is sent instead.
                    val errorString = json.getJSONObject("error")
                    val errorTxt = errorString.getString("txt")



                    // The stored error code is always 0 and extralink is always empty, whatever
                    // the server sent.
                    val readingsResponse = ReadingsResponse(Readinglist(headerList,readingsCount, childrenList,"",headersCount), Error(errorTxt, 0))
                    DeviceFragment.readingsResponses.add(readingsResponse)

                    val intent = Intent(thisContext.getString(R.string.kReadingsResponseBroadcast))
                    LocalBroadcastManager.getInstance(thisContext).sendBroadcast(intent)

                } else {
                    // If error or txt is missing here, the exception path sends the same error
                    // broadcast.
                    val errorString = json.getJSONObject("error")
                    val errorTxt = errorString.getString("txt")

                    if (DeviceFragment.readingsResponses.size > 0)
                    {
                        DeviceFragment.readingsResponses.clear()
                    }

                    val intent = Intent(thisContext.getString(R.string.kReadingsErrorResponseBroadcast))
                    LocalBroadcastManager.getInstance(thisContext).sendBroadcast(intent)
                }


            } catch (e: Exception) {
                // Every parse exception ends here; it is logged and the error broadcast is sent.
                Log.e("The exception is", "" + e.toString())
                val intent = Intent(thisContext.getString(R.string.kReadingsErrorResponseBroadcast))
                LocalBroadcastManager.getInstance(thisContext).sendBroadcast(intent)
            }
        }
    }


}
