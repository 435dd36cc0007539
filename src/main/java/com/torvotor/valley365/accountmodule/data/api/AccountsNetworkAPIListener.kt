/*
 * Declares a Retrofit service for creating users, reading the last readings, and sharing,
 * unsharing and updating a shared device. Each method returns an unexecuted Call, which the caller
 * must execute or enqueue to send the request. Paths given in the annotations resolve against the
 * Retrofit base URL, while user creation takes its full address at call time.
 */
package com.torvotor.valley365.accountmodule.data.api

import com.torvotor.valley365.accountmodule.data.model.CreateUserSuccessResponse
import com.torvotor.valley365.accountmodule.data.model.GetLastReadingsResponse
import com.torvotor.valley365.accountmodule.data.model.ShareDeviceRequest
import com.torvotor.valley365.accountmodule.data.model.ShareUserResponse
import com.torvotor.valley365.accountmodule.data.model.UnShareDeviceRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface AccountsNetworkAPIListener {
    @POST
    fun createNewUserCall(
            @Url url: String,
            @Body requestBody: Map<String, String>): Call<CreateUserSuccessResponse>

    /**
     * With encoded = false, Retrofit URL-encodes each query key and value before adding it to the
     * request.
     */
    @GET("GetLastReading/")
    fun getLastReadings(@QueryMap(
            encoded = false) queryMap: Map<String, String>): Call<GetLastReadingsResponse>

    @POST("ShareSerialToUser/")
    fun shareDevice(@QueryMap(
            encoded = false) queryMap: Map<String, String>,
            @Body request: ShareDeviceRequest): Call<ShareUserResponse>

    @PUT("UnShareSerialFromUser/")
    fun unShare(@QueryMap(
            encoded = false) queryMap: Map<String, String>,
            @Body request: UnShareDeviceRequest): Call<ShareUserResponse>

    @PUT("UpdateShare/")
    fun updateShare(@QueryMap(
            encoded = false) queryMap: Map<String, String>,
            @Body request: ShareDeviceRequest): Call<ShareUserResponse>
}
