/*
 * Wraps the scheduling network API so callers get Retrofit Call objects, not yet run, for fetching
 * feature details and for upserting a scheduling status; the caller decides whether to enqueue or
 * execute them.
 */
package org.torvotor.schedulingcvr.data.repository

import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder

import org.torvotor.schedulingcvr.data.api.SchedulingCVRNetworkAPIListener
import org.torvotor.schedulingcvr.data.model.GetFeaturesDetailsResponseModel
import org.torvotor.schedulingcvr.data.model.UpsertSchedulingStatus

import retrofit2.Call

class NetworkCallRepository {

    /**
     * Resolved on first use, so creating the repository does not touch the API builder; every
     * later call reuses the same API instance.
     */
    private val mNetworkAPIListener: SchedulingCVRNetworkAPIListener by lazy {
        Valley365APIBuilder.getSchedulingCvrAPI()
    }

    fun getFeatureDetails(params: HashMap<String, String>) : Call<GetFeaturesDetailsResponseModel> {
        return mNetworkAPIListener.getFeatureDetails(params)
    }

    fun upsertSchedulingStatus(params: HashMap<String, String>,requestBody:HashMap<String,Int>) : Call<UpsertSchedulingStatus> {
        return mNetworkAPIListener.upsertSchedulingStatus(params,requestBody)
    }
}
