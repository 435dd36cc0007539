/*
 * Declares the Retrofit endpoints of the alerts API; AlertAPIBuilder turns this interface into a
 * service object and AlertRepository calls it. The four GET methods take a whole URL from the
 * caller. The write methods name a path relative to the base URL, send query parameters from a
 * map, and send a JSON body built by the Gson converter. Each method returns an unstarted Call
 * that the caller must execute or enqueue.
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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface AlertApiListener {
    @GET
    fun getContactsByUser(
        @Url url: String,
    ): Call<ContactsUserResponse>

    @GET
    fun getOtpRecipients(
        @Url url: String,
    ): Call<ContactsUserResponse>


    @GET
    fun getAlertProfilesByUser(
        @Url url: String,
    ): Call<AlertProfilesByUserResponse>

    @GET
    fun getCarriersByUser(
        @Url url: String,
    ): Call<CarriersByUserResponse>

    /**
     * The empty-map defaults let a Kotlin caller leave out either argument; an empty body map is
     * still sent, serialized as an empty JSON object.
     */
    @POST("SendAlertMsg")
    fun sendTest(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: HashMap<String, String> = hashMapOf(),
    ): Call<CommonResponseModel>

    @POST("CreateRecipient")
    fun createContact(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: HashMap<String, Any> = hashMapOf(),
    ): Call<CreateContactResponseModel>

    @PUT("EditRecipientByID")
    fun editContact(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: HashMap<String, Any> = hashMapOf(),
    ): Call<CommonResponseModel>

    /**
     * Retrofit's plain DELETE annotation cannot carry a body, so the generic HTTP annotation with
     * hasBody = true is used to send the map as the request body.
     */
    @HTTP(method = "DELETE", path = "DeleteRecipientsByID", hasBody = true)
    fun deleteContact(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: HashMap<String, Any> = hashMapOf(),
    ): Call<DeleteResponseModel>

    @HTTP(method = "DELETE", path = "DeleteAlertProfilesByID", hasBody = true)
    fun deleteAlertProfile(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: HashMap<String, Any> = hashMapOf(),
    ): Call<DeleteResponseModel>

    @POST("CreateAlertProfile")
    fun createAlertProfile(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: HashMap<String, Any> = hashMapOf(),
    ): Call<DuplicateAlertProfileResponse>

    @PUT("CopyAlertSetting")
    fun copyAlertSetting(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: HashMap<String, Any> = hashMapOf(),
    ): Call<CopyAlertSettingsResponse>

    /**
     * The list is serialized as a JSON array, with one element per MuteAlertProfileRequestBody.
     */
    @PUT("MuteAlertProfilesByID")
    fun muteAlertProfiles(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: List<MuteAlertProfileRequestBody> = mutableListOf(),
    ): Call<DeleteResponseModel>

    /**
     * Unlike the other write methods, the body has no default, so every call must supply a request
     * object.
     */
    @PUT("SetOneTimePositionConfig")
    fun saveOneTimePositionConfig(
        @QueryMap queryMap: Map<String, String> = hashMapOf(),
        @Body requestBody: SaveOneTimePositionConfigRequest ,
    ): Call<SaveOneTimePositionConfigResponse>
}
