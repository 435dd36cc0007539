/*
 * Retrofit description of two UserEngagement endpoints. Each call returns a `Call` that the caller
 * executes or enqueues. One reads the feature list; the other updates a scheduling status with an
 * integer map sent as the request body.
 */
package org.torvotor.schedulingcvr.data.api

import java.util.HashMap

import org.torvotor.schedulingcvr.data.model.GetFeaturesDetailsResponseModel
import org.torvotor.schedulingcvr.data.model.UpsertSchedulingStatus

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT

interface SchedulingCVRNetworkAPIListener {
    @GET("UserEngagement/getFeatures")
    fun getFeatureDetails(@Header("Authorization") token: HashMap<String, String>
    )
            : Call<GetFeaturesDetailsResponseModel>
    /**
     * The converter serializes the map into the request body.
     */
    @PUT("UserEngagement/upsertSchedulingStatus")
    fun upsertSchedulingStatus(
        @Header("Authorization") token: HashMap<String,String>, @Body request: HashMap<String, Int>
    ): Call<UpsertSchedulingStatus>
}
