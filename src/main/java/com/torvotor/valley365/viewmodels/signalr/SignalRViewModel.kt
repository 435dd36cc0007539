/*
 * Runs three SignalR-related network calls from the repository: hub negotiation, adding users to a
 * group and removing users from a group. A successful negotiation posts nothing to LiveData and
 * only configures and starts SignalRManager. Negotiation error bodies and failures go to
 * negotiationModelLiveData and failureResponseLiveData. The two group calls report through their
 * own LiveData, wrapped in ApiResponse, and send only the HTTP status code or an error message.
 * The three methods share no state apart from the repository. In each one, a null call from the
 * repository means nothing is posted.
 */
package com.torvotor.valley365.viewmodels.signalr

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.torvotor.valley365.dataobjects.signalr.AddGroupAPIReqBody
import com.torvotor.valley365.dataobjects.signalr.SignalRAddUserGroupResponseModel
import com.torvotor.valley365.dataobjects.signalr.SignalRNegotiateResponseModel
import com.torvotor.valley365.networkutils.NetworkRepository

import java.net.ProtocolException

import net.renraren.wagnetmobile.SignalRManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignalRViewModel(private val networkRepository: NetworkRepository) : ViewModel() {

    val negotiationModelLiveData = MutableLiveData<SignalRNegotiateResponseModel>()
    /**
     * Success holds the HTTP status code, such as 200, and never the response body. Error holds a
     * fixed text or the exception message.
     */
    val addUserToGroupModelLiveData = MutableLiveData<ApiResponse<Int>>()
    val removeUsersFromGroupModelLiveData = MutableLiveData<ApiResponse<Int>>()
    var failureResponseLiveData = MutableLiveData<String>()


    fun negotiationResponse(url: String) {
        val callingRequest = networkRepository.getHubNotificationUrl(url)
        // Nothing inside this block runs when the repository returns a null call.
        callingRequest?.let {
            it.enqueue(object : Callback<SignalRNegotiateResponseModel> {

                override fun onResponse(
                    call: Call<SignalRNegotiateResponseModel>,
                    response: Response<SignalRNegotiateResponseModel>
                ) {
                    // A successful negotiation initializes the SignalRManager singleton with
                    // the returned url and access token, and starts it. negotiationModelLiveData is posted only
                    // from the error branch below, with the parsed error body.
                    if (response.isSuccessful) {
                        Log.d("SignalR - ", "Negotiation Done")
                        val responseBody = response.body()
                        // A 2xx response with an empty body, such as a 204, takes the run branch
                        // and posts "Response body is null".
                        responseBody?.let { negotiationModel ->
                            try {
                                // The same singleton is initialized with the negotiated url and
                                // token first, and startConnection is called on it afterwards.
                                SignalRManager.getInstance().initialize(
                                    negotiationModel.url,
                                    negotiationModel.accessToken
                                )
                                SignalRManager.getInstance().startConnection()

                            } catch (e: ProtocolException) {
                                // Only ProtocolException is caught here, and it is only logged, so
                                // observers receive nothing when starting the connection throws
                                // it.
                                Log.e("SignalR - ", "ProtocolException: ${e.message}")

                            }
                        } ?: run {
                            failureResponseLiveData
                                .postValue("Response body is null")
                        }
                    } else {
                        // Handle error response
                        val errorResponse = response.errorBody()
                        errorResponse?.let {
                            Log.e("SignalR - ", "Negotiation not done")
                            try {
                                val gson = Gson()
                                // The error JSON is decoded into the same model used for a
                                // successful negotiation, and Gson leaves unset any field that the
                                // error JSON lacks.
                                val errorModel = gson.fromJson(
                                    errorResponse.charStream(),
                                    SignalRNegotiateResponseModel::class.java
                                )
                                negotiationModelLiveData.postValue(errorModel)
                            } catch (e: Exception) {
                                // Any exception from decoding, including malformed JSON, is
                                // reduced to this fixed message.
                                failureResponseLiveData
                                    .postValue("Error parsing error response")
                            }
                        } ?: run {
                            failureResponseLiveData
                                .postValue("Error response body is null")
                        }
                    }
                }

                override fun onFailure(call: Call<SignalRNegotiateResponseModel>, t: Throwable) {
                    // Throwable.message can be null, so the Elvis operator makes sure a non-null
                    // string is posted.
                    failureResponseLiveData
                        .postValue(t.message ?: "Unknown error")
                }
            })
        }
    }

    fun addtoUserGroupsResponse(url: String, addGroupAPIReqBody: AddGroupAPIReqBody) {
        val callingRequest = networkRepository.addUsersToGroup(url, addGroupAPIReqBody)
        callingRequest?.enqueue(object : Callback<SignalRAddUserGroupResponseModel> {
            override fun onResponse(
                call: Call<SignalRAddUserGroupResponseModel>,
                response: Response<SignalRAddUserGroupResponseModel>
            ) {
                // Only the 2xx check decides the outcome, so a 201 posts Success(201) and the body
                // is not inspected.
                if (response.isSuccessful) {
                    addUserToGroupModelLiveData.postValue(ApiResponse.Success(response.code()))
                } else {
                    // For non-2xx responses the status code and error body are dropped, and only
                    // this fixed text reaches observers.
                    addUserToGroupModelLiveData.postValue(ApiResponse.Error("Error response"))
                }
            }

            override fun onFailure(call: Call<SignalRAddUserGroupResponseModel>, t: Throwable) {
                addUserToGroupModelLiveData.postValue(
                    ApiResponse.Error(
                        t.message ?: "Unknown error"
                    )
                )
            }
        })
    }

    fun removeUsersFromGroupResponse(url: String, addGroupAPIReqBody: AddGroupAPIReqBody) {
        // Removal is sent with the same request body type as adding users, and the repository
        // method called here is what makes it a removal.
        val callingRequest = networkRepository.removeUsersToGroup(url, addGroupAPIReqBody)
        callingRequest?.enqueue(object : Callback<SignalRAddUserGroupResponseModel> {
            override fun onResponse(
                call: Call<SignalRAddUserGroupResponseModel>,
                response: Response<SignalRAddUserGroupResponseModel>
            ) {
                if (response.isSuccessful) {
                    // The result goes to a separate LiveData from the add operation, so observers
                    // can tell the two apart.
                    removeUsersFromGroupModelLiveData.postValue(ApiResponse.Success(response.code()))
                } else {
                    removeUsersFromGroupModelLiveData.postValue(ApiResponse.Error("Error response"))
                }
            }

            override fun onFailure(call: Call<SignalRAddUserGroupResponseModel>, t: Throwable) {
                removeUsersFromGroupModelLiveData.postValue(
                    ApiResponse.Error(
                        t.message ?: "Unknown error"
                    )
                )
            }
        })

    }

    /**
     * Because T is declared out, Error, typed ApiResponse<Nothing>, can be assigned to
     * ApiResponse<Int>. This lets both cases share one LiveData type.
     */
    sealed class ApiResponse<out T : Any> {
        data class Success<out T : Any>(val data: T) : ApiResponse<T>()
        /**
         * message defaults to null, though each Error built in this class passes a string.
         */
        data class Error(val message: String? = null) : ApiResponse<Nothing>()
    }

}
