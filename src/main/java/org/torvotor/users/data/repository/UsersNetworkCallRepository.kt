/*
 * Hands out unexecuted Retrofit calls for the user list and user token endpoints by delegating to
 * an API listener from Valley365APIBuilder. Callers must enqueue or execute the calls themselves.
 */
package org.torvotor.users.data.repository

import java.util.HashMap

import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder

import org.torvotor.users.data.api.UsersNetworkAPIListener
import org.torvotor.users.data.model.GetUserTokenResponseModel
import org.torvotor.users.data.model.GetUsersResponseModel

import retrofit2.Call

class UsersNetworkCallRepository  {

  /**
   * Fetched once on first use. If it is null, both methods return null.
   */
  private val mNetworkAPIListener: UsersNetworkAPIListener? by lazy {  Valley365APIBuilder.getUsersAPI() }

  fun getUsers(
    params: HashMap<String, String>
  ): Call<GetUsersResponseModel>? {
    return mNetworkAPIListener?.getUsers(params)
  }

  fun getUserToken(
    params: HashMap<String, String>
  ): Call<GetUserTokenResponseModel>? {
    return mNetworkAPIListener?.getUserToken(params)
  }

}
