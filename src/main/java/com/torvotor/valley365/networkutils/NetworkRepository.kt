/*
 * Thin wrapper that forwards each request to the shared ApiListener from NetworkBuilder and
 * returns the resulting Call unexecuted, or null when no service exists.
 */
package com.torvotor.valley365.networkutils

import com.torvotor.valley365.dataobjects.signalr.AddGroupAPIReqBody
import com.torvotor.valley365.dataobjects.signalr.SignalRAddUserGroupResponseModel
import com.torvotor.valley365.dataobjects.signalr.SignalRNegotiateResponseModel
import com.torvotor.valley365.viewmodels.PanelSyncResolveModel

import net.renraren.wagnetmobile.dataobjects.UserDetailsResponseModel

import retrofit2.Call

class NetworkRepository {
    /**
     * Read on first use and then cached, so if the service is null at that moment, every method of
     * this instance keeps returning null even after NetworkBuilder builds a service.
     */
    private val mApiListener: ApiListener? by lazy {
        NetworkBuilder.apiServices
    }

    /**
     * Returns null without making any request when the service is missing, so callers must check
     * for null before enqueueing.
     */
    fun performLogout(url : String): Call<CommonResponseModel>? {
        return mApiListener?.logout(url)
    }

    fun changePassword(url : String): Call<CommonResponseModel>? {
        return mApiListener?.changePassword(url)
    }

    fun getUserDetailsByUserName(url: String): Call<UserDetailsResponseModel>? {
        return mApiListener?.getUserDetailsByUserName(url)
    }

    fun getHubNotificationUrl(url : String): Call<SignalRNegotiateResponseModel>? {
        return mApiListener?.getHubNotification(url)
    }

    fun addUsersToGroup(
        url : String, addGroupAPIReqBody: AddGroupAPIReqBody
    ): Call<SignalRAddUserGroupResponseModel>? {
        return mApiListener?.addUsersToGroup(url,addGroupAPIReqBody)
    }

    fun removeUsersToGroup(
        url : String, addGroupAPIReqBody: AddGroupAPIReqBody
    ): Call<SignalRAddUserGroupResponseModel>? {
        return mApiListener?.addUsersToGroup(url,addGroupAPIReqBody)
    }

    fun panelSyncResolve(
        headerParams: HashMap<String, String>,
        requestBody: PanelSyncResolveModel.PanelMismatchDismissReqBody
    ): Call<CommonResponseModel>? {
        // The headerParams entries are sent as URL query parameters, because ApiListener declares
        // them with @QueryMap.
        return mApiListener?.panelSyncResolve(headerParams,requestBody)
    }
}
