/*
 * Retrofit interface for the app's HTTP calls, where each method returns a Call that runs only
 * once it is executed or enqueued. Every method except panelSyncResolve takes its URL from the
 * caller through @Url.
 */
package com.torvotor.valley365.networkutils

import com.torvotor.valley365.dataobjects.signalr.AddGroupAPIReqBody
import com.torvotor.valley365.dataobjects.signalr.SignalRAddUserGroupResponseModel
import com.torvotor.valley365.dataobjects.signalr.SignalRNegotiateResponseModel
import com.torvotor.valley365.viewmodels.PanelSyncResolveModel

import net.renraren.wagnetmobile.dataobjects.UserDetailsResponseModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiListener {

    @POST
    fun logout(@Url url : String): Call<CommonResponseModel>

    @GET
    fun changePassword(@Url url : String): Call<CommonResponseModel>

    @GET
    fun getUserDetailsByUserName(@Url url : String): Call<UserDetailsResponseModel>

    @POST
    fun getHubNotification(@Url url : String): Call<SignalRNegotiateResponseModel>

    @POST
    fun addUsersToGroup(
        @Url url : String,
        @Body addGroupAPIReqBody: AddGroupAPIReqBody
    ): Call<SignalRAddUserGroupResponseModel>

    /**
     * The only fixed path is resolved against the base URL of whichever Retrofit instance created
     * this interface, and the map entries become query parameters.
     */
    @PUT("setPanelSyncResolve")
    fun panelSyncResolve(
        @QueryMap queryMap: Map<String, String>,
        @Body requestBody: PanelSyncResolveModel.PanelMismatchDismissReqBody
    ): Call<CommonResponseModel>
}
