/*
 * Retrofit interface for reading, saving and deleting a favorite. Retrofit encodes each query map
 * value. Every method returns a Call that the caller must enqueue or execute before any request is
 * sent.
 */
package com.torvotor.sisfavorite.data.api

import com.torvotor.sisfavorite.data.model.GetSISDetailsModel
import com.torvotor.sisfavorite.data.model.SISFavoriteResponseModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface SISFavoriteNetworkAPIListener {

    @GET("GetSIS/")
    fun getSIS(@QueryMap(encoded = false) params: Map<String, String>): Call<GetSISDetailsModel>

    @POST("SaveSISFav/")
    fun saveSIS(@QueryMap(encoded = false) params: Map<String, String>, @Body requestBody: HashMap<String, String>): Call<SISFavoriteResponseModel>

    @HTTP(path = "DeleteSISFav/", method = "DELETE", hasBody = true)
    fun deleteSIS(@QueryMap(encoded = false) params: Map<String, String>, @Body requestBody: HashMap<String, String>): Call<SISFavoriteResponseModel>
}
