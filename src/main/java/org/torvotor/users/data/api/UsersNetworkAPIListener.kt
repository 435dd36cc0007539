/*
 * Retrofit interface for user endpoints; each method returns a Call that the caller executes or
 * enqueues.
 */
package org.torvotor.users.data.api

import org.torvotor.users.data.model.GetUserTokenResponseModel
import org.torvotor.users.data.model.GetUsersResponseModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface UsersNetworkAPIListener {

    /**
     * Paths resolve against the Retrofit base URL; with encoded = false, Retrofit URL-encodes map
     * keys and values.
     */
    @GET("GetUsers")
    fun getUsers(@QueryMap(encoded = false) params: HashMap<String, String>
    ): Call<GetUsersResponseModel>


    /**
     * getUserToken Api
     * */
    @GET("GetUserToken")
    fun getUserToken(@QueryMap(encoded = false) params: HashMap<String, String>
    ): Call<GetUserTokenResponseModel>
}
