/*
 * Wraps the alerts API service for callers. The four read operations enqueue their request and
 * report back through small callback interfaces, while the write operations return the Retrofit
 * Call for the caller to run. The service is taken from AlertAPIBuilder on first use, so
 * createNetworkAPI must have run by then. If the service is null, the read methods do nothing and
 * never call the callback, and the write methods return null.
 */
package org.torvotor.alerts.data.api

import com.torvotor.valley365.networkutils.CommonResponseModel
import org.torvotor.alerts.data.model.AlertProfilesByUserResponse
import org.torvotor.alerts.data.model.CarriersByUserResponse
import org.torvotor.alerts.data.model.ContactsUserResponse
import org.torvotor.alerts.data.model.CopyAlertSettingsResponse
import org.torvotor.alerts.data.model.CreateContactResponseModel
import org.torvotor.alerts.data.model.DeleteResponseModel
import org.torvotor.alerts.data.model.DuplicateAlertProfileResponse
import org.torvotor.alerts.data.model.MuteAlertProfileRequestBody
import org.torvotor.alerts.data.model.SaveOneTimePositionConfigRequest
import org.torvotor.alerts.data.model.SaveOneTimePositionConfigResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Url

class AlertRepository{
    /**
     * The lazy value is computed once per repository instance and caches whatever getApiServices
     * returns, including null, so a later createNetworkAPI call is not seen by this instance.
     */
    private val alertApiListener: AlertApiListener? by lazy {
        AlertAPIBuilder.getApiServices()
    }

    fun getContactsByUser(
        @Url url: String,
        callback: ContactCallback
    ) {
        // enqueue runs the request on OkHttp's dispatcher threads; on Android, Retrofit delivers
        // onResponse and onFailure on the main thread.
        alertApiListener?.getContactsByUser(url)?.enqueue(object : retrofit2.Callback<ContactsUserResponse> {
            override fun onResponse(
                call: Call<ContactsUserResponse>,
                response: Response<ContactsUserResponse>
            ) {
                // isSuccessful covers status codes 200 to 299; any other status, such as 404 or
                // 500, gives the generic message without reading the error body.
                if (response.isSuccessful) {
                    val contactsResponse = response.body()
                    // A successful response with no body, such as a 204, is reported as a failure
                    // instead of being passed on as null.
                    if (contactsResponse != null) {
                        callback.onSuccess(contactsResponse)
                    } else {
                        callback.onFailure("No contacts found")
                    }
                } else {
                    callback.onFailure("Failed to get contacts")
                }
            }

            // Network errors and body conversion errors arrive here; t.message can be null, and
            // the template then prints the text "null".
            override fun onFailure(call: Call<ContactsUserResponse>, t: Throwable) {
                callback.onFailure("Failed to get contacts: ${t.message}")
            }
        })
    }

    fun getOtpRecipients(
        @Url url: String,
        callback: ContactCallback
    ) {
        // Same flow as getContactsByUser, run against the OTP recipients URL; only the empty-body
        // message differs, and the error messages still mention contacts.
        alertApiListener?.getOtpRecipients(url)?.enqueue(object : retrofit2.Callback<ContactsUserResponse> {
            override fun onResponse(
                call: Call<ContactsUserResponse>,
                response: Response<ContactsUserResponse>
            ) {
                if (response.isSuccessful) {
                    val contactsResponse = response.body()
                    if (contactsResponse != null) {
                        callback.onSuccess(contactsResponse)
                    } else {
                        callback.onFailure("No OTP Recipients found")
                    }
                } else {
                    callback.onFailure("Failed to get contacts")
                }
            }

            override fun onFailure(call: Call<ContactsUserResponse>, t: Throwable) {
                callback.onFailure("Failed to get contacts: ${t.message}")
            }
        })
    }

    fun getAlertProfilesByUser(
        @Url url: String,
        alertProfileCallback: AlertProfileCallback
    ) {
        // Same split into success, empty body and failure as the contact reads, reported through
        // AlertProfileCallback.
        alertApiListener?.getAlertProfilesByUser(url)?.enqueue(object : retrofit2.Callback<AlertProfilesByUserResponse> {
            override fun onResponse(
                call: Call<AlertProfilesByUserResponse>,
                response: Response<AlertProfilesByUserResponse>
            ) {
                if (response.isSuccessful) {
                    val alertProfilesByUserResponse = response.body()
                    if (alertProfilesByUserResponse != null) {
                        alertProfileCallback.onSuccess(alertProfilesByUserResponse)
                    } else {
                        alertProfileCallback.onFailure("No alert profiles found")
                    }
                } else {
                    alertProfileCallback.onFailure("Failed to get alert profiles")
                }
            }

            override fun onFailure(call: Call<AlertProfilesByUserResponse>, t: Throwable) {
                alertProfileCallback.onFailure("Failed to get alert profiles: ${t.message}")
            }
        })
    }

    fun getCarriersByUser(
        @Url url: String,
        callback: CarrierCallback
    ) {
        // Same split again, reported through CarrierCallback.
        alertApiListener?.getCarriersByUser(url)?.enqueue(object : retrofit2.Callback<CarriersByUserResponse> {
            override fun onResponse(
                call: Call<CarriersByUserResponse>,
                response: Response<CarriersByUserResponse>
            ) {
                if (response.isSuccessful) {
                    val carriersResponse = response.body()
                    if (carriersResponse != null) {
                        callback.onSuccess(carriersResponse)
                    } else {
                        callback.onFailure("No Carriers found")
                    }
                } else {
                    callback.onFailure("Failed to get Carriers")
                }
            }

            override fun onFailure(call: Call<CarriersByUserResponse>, t: Throwable) {
                callback.onFailure("Failed to get Carriers: ${t.message}")
            }
        })
    }

    /**
     * Each write method returns an unstarted Call, or null when the service is missing; the caller
     * chooses execute or enqueue and handles the status and body itself.
     */
    fun sendTest(
        params: HashMap<String, String>,
        requestBody: HashMap<String, String>
    ): Call<CommonResponseModel>? {
        return alertApiListener?.sendTest(params, requestBody)
    }

    fun createContact(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>
    ): Call<CreateContactResponseModel>? {
        return alertApiListener?.createContact(params, requestBody)
    }

    fun editContact(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>
    ): Call<CommonResponseModel>? {
        return alertApiListener?.editContact(params, requestBody)
    }

    fun deleteContact(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>
    ): Call<DeleteResponseModel>? {
        return alertApiListener?.deleteContact(params, requestBody)
    }

    fun deleteAlertProfile(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>
    ): Call<DeleteResponseModel>? {
        return alertApiListener?.deleteAlertProfile(params, requestBody)
    }

    /**
     * Calls the service's createAlertProfile, which posts to CreateAlertProfile and yields a
     * DuplicateAlertProfileResponse.
     */
    fun createDuplicateAlertProfile(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>
    ): Call<DuplicateAlertProfileResponse>? {
        return alertApiListener?.createAlertProfile(params, requestBody)
    }

    fun copyAlertSetting(
        params: HashMap<String, String>,
        requestBody: HashMap<String, Any>
    ): Call<CopyAlertSettingsResponse>? {
        return alertApiListener?.copyAlertSetting(params, requestBody)
    }

    /**
     * The list is passed through unchanged as the JSON array body sent to MuteAlertProfilesByID.
     */
    fun muteAlertProfile(
        params: HashMap<String, String>,
        requestBody: List<MuteAlertProfileRequestBody>
    ): Call<DeleteResponseModel>? {
        return alertApiListener?.muteAlertProfiles(params, requestBody)
    }

    fun saveOneTimePositionConfig(
        params: HashMap<String, String>,
        requestBody: SaveOneTimePositionConfigRequest
    ): Call<SaveOneTimePositionConfigResponse>? {
        return alertApiListener?.saveOneTimePositionConfig(params, requestBody)
    }


    /**
     * For each request that is actually enqueued, the repository calls exactly one method:
     * onSuccess with a non-null body or onFailure with a message. No call is made when the service
     * was null.
     */
    interface ContactCallback {
        fun onSuccess(contactsResponse: ContactsUserResponse)
        fun onFailure(error: String)
    }

    interface AlertProfileCallback {
        fun onSuccess(alertProfilesByUserResponse: AlertProfilesByUserResponse)
        fun onFailure(error: String)
    }

    interface CarrierCallback {
        fun onSuccess(carriersResponse: CarriersByUserResponse)
        fun onFailure(error: String)
    }
    
}
