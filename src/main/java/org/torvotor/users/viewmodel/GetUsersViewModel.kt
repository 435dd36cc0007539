/*
 * Runs the user list and user token requests asynchronously and publishes their results through
 * LiveData. Each fetch method takes a params map from one of the builder methods below, gets a
 * Call from the repository and enqueues it. Successful responses go to a LiveData for each
 * endpoint, while transport errors from both go to failureResponseLiveData.
 */
package org.torvotor.users.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.HashMap

import org.torvotor.users.data.model.GetUserTokenResponseModel
import org.torvotor.users.data.model.GetUsersResponseModel
import org.torvotor.users.data.repository.UsersNetworkCallRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetUsersViewModel(
  private val networkCallRepository: UsersNetworkCallRepository
) : ViewModel() {

  var getUsersResponseModelLiveData: MutableLiveData<GetUsersResponseModel> = MutableLiveData()
  var getUserTokenResponseModelLiveData: MutableLiveData<GetUserTokenResponseModel> = MutableLiveData()
  var failureResponseLiveData: MutableLiveData<String> = MutableLiveData()

  fun getUsers(params: HashMap<String, String>) {
    /**Getting users from server*/
    val getUsersCall = networkCallRepository.getUsers(params)
    // If the repository returns null, nothing is enqueued and no LiveData changes.
    getUsersCall?.enqueue(object : Callback<GetUsersResponseModel> {
      override fun onFailure(call: Call<GetUsersResponseModel>, t: Throwable) {
        // postValue works from any thread. The posted message may be null when the throwable has
        // none.
        failureResponseLiveData.postValue(t.message)
      }

      override fun onResponse(
        call: Call<GetUsersResponseModel>,
        response: Response<GetUsersResponseModel>
      ) {
        // Called for any HTTP status, so a non-2xx reply posts a null body here instead of a
        // failure.
        getUsersResponseModelLiveData.postValue(response.body())
      }
    })
  }

  fun getUserToken(params: HashMap<String, String>) {
    /**Getting token from server*/
    val getUserTokenCall = networkCallRepository.getUserToken(params)
    getUserTokenCall?.enqueue(object : Callback<GetUserTokenResponseModel> {
      override fun onFailure(call: Call<GetUserTokenResponseModel>, t: Throwable) {
        failureResponseLiveData.postValue(t.message)
      }

      override fun onResponse(
        call: Call<GetUserTokenResponseModel>,
        response: Response<GetUserTokenResponseModel>
      ) {
        getUserTokenResponseModelLiveData.postValue(response.body())
      }
    })
  }

  fun getRequestParams(
    userName: String?,
    token: String?,
    finalOffsetHolding: String,
    searchText: String
  ): HashMap<String, String> {
    val params = HashMap<String, String>()
    // Null credentials become empty strings because the map's values are non-null.
    params["username"] = userName ?: ""
    params["token"] = token ?: ""
    params["SortOrder"] = "ASC"
    params["SortBy"] = "username"
    // Passing "40" with search text "an" gives OffSet=40, Limit=20 and q=an, sorted ascending by
    // username.
    params["OffSet"] = finalOffsetHolding
    params["Limit"] = "20"
    // An empty search leaves q out instead of sending a blank query.
    if (searchText.isNotEmpty()) {
      params["q"] = searchText
    }
    return params
  }

  fun getSearchRequestParams(
    userName: String?,
    token: String?,
    searchText: String
  ): HashMap<String, String> {
    // Unlike getRequestParams, this sends no sorting or paging keys and adds q even when
    // searchText is empty.
    val params = HashMap<String, String>()
    params["username"] = userName ?: ""
    params["token"] = token ?: ""
    params["q"] = searchText
    return params
  }

  fun getUserTokenRequestParams(
    appUserName: String?,
    token: String?,
    userName: String?
  ): HashMap<String, String> {
    val params = HashMap<String, String>()
    // The requesting app user goes under username, and the user whose token is wanted goes under
    // targetUserName.
    params["username"] = appUserName ?: ""
    params["token"] = token ?: ""
    params["targetUserName"] = userName ?: ""
    return params
  }

}
