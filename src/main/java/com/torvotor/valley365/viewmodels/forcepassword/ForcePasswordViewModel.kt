/*
 * Sends a change-password request through the repository and reports the outcome on two LiveData
 * streams. A server answer goes to changePasswordModelLiveData, whether it came as the success
 * body or as an error body decoded with Gson. A network failure, or an error body that cannot be
 * decoded, goes to failureResponseLiveData as a message string.
 */
package com.torvotor.valley365.viewmodels.forcepassword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvotor.valley365.networkutils.CommonResponseModel
import com.torvotor.valley365.networkutils.NetworkRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForcePasswordViewModel(private val networkRepository: NetworkRepository) : ViewModel() {
    val changePasswordModelLiveData = MutableLiveData<CommonResponseModel>()
    var failureResponseLiveData = MutableLiveData<String>()
    var isAccountValidated : Boolean =false

    fun changePassword(url : String){
        val callingRequest =  networkRepository.changePassword(url = url)
        // If the repository returns a null call, the safe call skips enqueue, and neither LiveData
        // receives a value.
        callingRequest?.enqueue(object : Callback<CommonResponseModel> {
            override fun onResponse(
                call: Call<CommonResponseModel>,
                response: Response<CommonResponseModel>
            ) {
                // A non-null body is posted unchanged, and no status check is made first.
                if (response.body() != null) {
                    changePasswordModelLiveData.postValue(response.body() as CommonResponseModel)
                } else if (response.errorBody() != null) {
                    val gson = Gson()
                    val type = object : TypeToken<CommonResponseModel>() {}.type
                    // Any decode exception becomes null, so a malformed error body falls through
                    // to the HTTP status message.
                    val errorResponse: CommonResponseModel? = try {
                        gson.fromJson(response.errorBody()?.charStream(), type)
                    } catch (e: Exception) {
                        null
                    }
                    if (errorResponse != null) {
                        changePasswordModelLiveData.postValue(errorResponse)
                    } else {
                        // response.message() is the HTTP reason phrase, which can be an empty
                        // string.
                        failureResponseLiveData.postValue(response.message())
                    }
                }
            }
            override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                failureResponseLiveData
                    .postValue(t.message)
            }
        })
    }
}
