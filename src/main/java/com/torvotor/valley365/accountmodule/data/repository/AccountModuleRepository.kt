/*
 * Wraps the accounts network interface so callers receive unexecuted Retrofit Call objects for
 * creating a user, fetching last readings, and sharing, updating or removing a device share. Each
 * method passes its arguments through unchanged, and the caller chooses whether to run the call
 * with execute or enqueue and handles the response.
 */
package com.torvotor.valley365.accountmodule.data.repository

import com.torvotor.valley365.accountmodule.data.api.AccountsNetworkAPIListener
import com.torvotor.valley365.accountmodule.data.model.CreateUserSuccessResponse
import com.torvotor.valley365.accountmodule.data.model.GetLastReadingsResponse
import com.torvotor.valley365.accountmodule.data.model.ShareDeviceRequest
import com.torvotor.valley365.accountmodule.data.model.ShareUserResponse
import com.torvotor.valley365.accountmodule.data.model.UnShareDeviceRequest
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import retrofit2.Call

class AccountModuleRepository {

    /**
     * Resolved from the builder on first access, so constructing the repository creates no network
     * client, and the same instance then serves every later call.
     */
    private val accountsNetworkAPIListener: AccountsNetworkAPIListener by lazy { Valley365APIBuilder.getValley365APIAccounts() }

    fun createNewUserIDCall(url: String, requestBody: Map<String, String>): Call<CreateUserSuccessResponse> {
        return accountsNetworkAPIListener.createNewUserCall(url, requestBody)
    }


    fun getLastReadings(queryMap: Map<String, String>): Call<GetLastReadingsResponse> {
        return accountsNetworkAPIListener.getLastReadings(queryMap)
    }


    // Device Sharing
    fun shareDevice(queryMap: Map<String, String>, request: ShareDeviceRequest): Call<ShareUserResponse> {
        return accountsNetworkAPIListener.shareDevice(queryMap, request)
    }

    fun updateShare(queryMap: Map<String, String>, request: ShareDeviceRequest): Call<ShareUserResponse> {
        return accountsNetworkAPIListener.updateShare(queryMap, request)
    }

    fun unShare(queryMap: Map<String, String>, request: UnShareDeviceRequest): Call<ShareUserResponse> {
        return accountsNetworkAPIListener.unShare(queryMap, request)
    }

}
