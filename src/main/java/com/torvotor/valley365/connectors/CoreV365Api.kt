/*
 * Retrofit service whose one GET resolves against RemoteApiBuilderCore's base URL; callers execute
 * or enqueue the Call.
 */
package com.torvotor.valley365.connectors

import com.torvotor.valley365.dataobjects.FCPlan
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.GET

interface CoreV365Api {
    // FCPlan by User
    @GET("GetFCPlanConfigurationByUser")
    fun getFCPlan(): Call<ArrayList<FCPlan>>
}
