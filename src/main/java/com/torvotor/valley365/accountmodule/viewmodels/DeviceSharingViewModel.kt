/*
 * Runs the device-sharing requests (reading who a device is shared with, sharing, updating a
 * share, unsharing) and publishes each outcome to its own LiveData. Each action enqueues a
 * repository call. The three write actions treat status 200 as success and tag the result with a
 * fixed per-action code. Other statuses are read from the JSON error body, keeping the last
 * "errors" entry. Transport failures produce a result with a null key and the throwable's message.
 * Results are assigned with value, so they must be delivered on the main thread.
 */
package com.torvotor.valley365.accountmodule.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torvotor.valley365.accountmodule.data.model.DeviceShareResponse
import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser
import com.torvotor.valley365.accountmodule.data.model.GetLastReadingsResponse
import com.torvotor.valley365.accountmodule.data.model.ShareDeviceRequest
import com.torvotor.valley365.accountmodule.data.model.ShareUserResponse
import com.torvotor.valley365.accountmodule.data.model.UnShareDeviceRequest
import com.torvotor.valley365.accountmodule.data.repository.AccountModuleRepository

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceSharingViewModel(private val repository: AccountModuleRepository) : ViewModel() {

    /**
     * The error LiveData of the write actions can hold three things: a server error key with its
     * message, a null key with a transport message, or null itself.
     */
    val getSharedUserListResponseLiveData = MutableLiveData<ArrayList<DeviceSharedWithUser>>()
    val getLastReadingsErrorLiveData = MutableLiveData<String>()
    val shareDeviceResponseLiveData = MutableLiveData<DeviceShareResponse>()
    val shareDeviceErrorLiveData = MutableLiveData<DeviceShareResponse>()
    val updateShareResponseLiveData = MutableLiveData<DeviceShareResponse>()
    val updateShareErrorLiveData = MutableLiveData<DeviceShareResponse>()
    val unShareDeviceResponseLiveData = MutableLiveData<DeviceShareResponse>()
    val unShareDeviceErrorLiveData = MutableLiveData<DeviceShareResponse>()

    /**
     * Fetches the latest readings and publishes only the device's sharedWith list.
     */
    fun getLastReadings(queryMap: Map<String, String>) {
        repository.getLastReadings(queryMap).enqueue(object : Callback<GetLastReadingsResponse> {
            override fun onResponse(call: Call<GetLastReadingsResponse>, response: Response<GetLastReadingsResponse>) {
                val lastReadingResponse = response.body()
                // A non-successful reply, or a body without device or sharedWith, publishes
                // nothing to either LiveData. getLastReadingsErrorLiveData only hears about
                // transport failures from onFailure.
                lastReadingResponse?.device?.sharedWith?.let{
                    getSharedUserListResponseLiveData.value = it
                }
            }

            override fun onFailure(call: Call<GetLastReadingsResponse>, t: Throwable) {
                getLastReadingsErrorLiveData.value = t.message
            }
        })
    }

    fun shareDevice(queryMap: Map<String, String>, request: ShareDeviceRequest) {
        repository.shareDevice(queryMap, request).enqueue(object : Callback<ShareUserResponse> {
            override fun onResponse(call: Call<ShareUserResponse>, response: Response<ShareUserResponse>) {
                // Only an exact 200 counts as success. Any other status, including other 2xx
                // codes, goes through error body parsing.
                if (response.code() == 200) {
                    // This is a plain let rather than ?.let, so it runs even when the body or its
                    // message is null, and observers then get the code with a null message.
                    response.body()?.message.let {
                        shareDeviceResponseLiveData.value = DeviceShareResponse("1085", it)
                    }
                } else {
                    val byteString = response.errorBody()?.byteString()
                    val  errorString = byteString?.utf8()
                    var returnResponse: DeviceShareResponse? = null
                    errorString?.let {
                        // Error text that is not valid JSON becomes an empty object, so it ends as
                        // a null result instead of throwing out of the callback.
                        val jsonObject = try { JSONObject(errorString) } catch (e: JSONException) { JSONObject() }
                        if (jsonObject.has("errors") && !jsonObject.isNull("errors")) {
                            val errorObject = jsonObject.getJSONObject("errors")
                            val iterator =
                                errorObject.keys()
                            // Each entry overwrites returnResponse, so the last key the iterator
                            // returns wins. For example, {"errors":{"a":"x","b":"y"}} yields
                            // DeviceShareResponse("b", "y"). An exception on one entry keeps the
                            // earlier result.
                            while (iterator.hasNext()) {
                                try {

                                    val errorKey = iterator.next()
                                    val errorMessage = errorObject.getString(errorKey)
                                    returnResponse = DeviceShareResponse(errorKey, errorMessage)
                                } catch (e: Exception) {

                                }
                            }
                        }
                    }
                    // This is null when there is no error body, when it is not JSON, or when it
                    // has no readable "errors" entries.
                    shareDeviceErrorLiveData.value = returnResponse
                }
            }

            // The null key separates a transport failure from server errors, which always carry
            // the error key.
            override fun onFailure(call: Call<ShareUserResponse>, t: Throwable) {
                val errorBody = DeviceShareResponse(null, t.message)
                shareDeviceErrorLiveData.value = errorBody
            }
        })
    }

    /**
     * Same flow as shareDevice, but against the repository's updateShare call, with its own
     * success code and its own pair of LiveData.
     */
    fun updateShare(queryMap: Map<String, String>, request: ShareDeviceRequest) {
        repository.updateShare(queryMap, request).enqueue(object : Callback<ShareUserResponse> {
            override fun onResponse(call: Call<ShareUserResponse>, response: Response<ShareUserResponse>) {
                if (response.code() == 200) {
                    response.body()?.message.let {
                        updateShareResponseLiveData.value = DeviceShareResponse("1091", it)
                    }
                } else {
                    val byteString = response.errorBody()?.byteString()
                    val  errorString = byteString?.utf8()
                    var returnResponse: DeviceShareResponse? = null
                    errorString?.let {
                        val jsonObject = try { JSONObject(errorString) } catch (e: JSONException) { JSONObject() }
                        if (jsonObject.has("errors") && !jsonObject.isNull("errors")) {
                            val errorObject = jsonObject.getJSONObject("errors")
                            val iterator =
                                    errorObject.keys()
                            while (iterator.hasNext()) {
                                try {
                                    val errorKey = iterator.next()
                                    val errorMessage = errorObject.getString(errorKey)
                                    returnResponse = DeviceShareResponse(errorKey, errorMessage)
                                } catch (e: Exception) {

                                }
                            }
                        }
                    }
                    updateShareErrorLiveData.value = returnResponse
                }
            }

            override fun onFailure(call: Call<ShareUserResponse>, t: Throwable) {
                val errorBody = DeviceShareResponse(null, t.message)
                updateShareErrorLiveData.value = errorBody
            }
        })
    }

    /**
     * Same flow again for unsharing. Only the request type, the success code and the target
     * LiveData differ.
     */
    fun unShare(queryMap: Map<String, String>, request: UnShareDeviceRequest) {
        repository.unShare(queryMap, request).enqueue(object : Callback<ShareUserResponse> {
            override fun onResponse(call: Call<ShareUserResponse>, response: Response<ShareUserResponse>) {
                if (response.code() == 200) {
                    response.body()?.message.let {
                        unShareDeviceResponseLiveData.value = DeviceShareResponse("1089", it)
                    }
                } else {
                    val byteString = response.errorBody()?.byteString()
                    val  errorString = byteString?.utf8()
                    var returnResponse: DeviceShareResponse? = null
                    errorString?.let {
                        val jsonObject = try { JSONObject(errorString) } catch (e: JSONException) { JSONObject() }
                        if (jsonObject.has("errors") && !jsonObject.isNull("errors")) {
                            val errorObject = jsonObject.getJSONObject("errors")
                            val iterator =
                                    errorObject.keys()
                            while (iterator.hasNext()) {
                                try {
                                    val errorKey = iterator.next()
                                    val errorMessage = errorObject.getString(errorKey)
                                    returnResponse = DeviceShareResponse(errorKey, errorMessage)
                                } catch (e: Exception) {

                                }
                            }
                        }
                    }
                    unShareDeviceErrorLiveData.value = returnResponse
                }
            }

            override fun onFailure(call: Call<ShareUserResponse>, t: Throwable) {
                val errorBody = DeviceShareResponse(null, t.message)
                unShareDeviceErrorLiveData.value = errorBody
            }
        })
    }
}
