/*
 * Passes maps through unchanged between the view model and the Retrofit interface. Each method
 * returns a Call that has not been sent yet, and the caller chooses how to run it.
 */
package com.torvotor.sisfavorite.data.repository

import com.torvotor.sisfavorite.data.api.SISFavoriteNetworkAPIListener
import com.torvotor.sisfavorite.data.model.GetSISDetailsModel
import com.torvotor.sisfavorite.data.model.SISFavoriteResponseModel
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import retrofit2.Call

class SISNetworkCallRepository {

    /**
     * Built on first use, so getSISFavoriteAPI runs once per repository instance, and only when a
     * call is first made.
     */
    private val mNetworkAPIListener: SISFavoriteNetworkAPIListener by lazy {
        Valley365APIBuilder.getSISFavoriteAPI()
    }
    fun getSISFavorite(params: HashMap<String, String>): Call<GetSISDetailsModel> {
        return mNetworkAPIListener.getSIS(params)
    }

    fun saveSISFavorite(params: HashMap<String, String>, requestBody: HashMap<String, String>): Call<SISFavoriteResponseModel> {
        return mNetworkAPIListener.saveSIS(params, requestBody)
    }

    fun deleteSISFavorite(params: HashMap<String, String>, requestBody: HashMap<String, String>): Call<SISFavoriteResponseModel> {
        return mNetworkAPIListener.deleteSIS(params, requestBody)
    }

}
