/*
 * Sends a logout request through the repository and runs it asynchronously with Retrofit. The
 * outcome goes to one of two LiveData fields. A response with a body goes to
 * `performLogoutLiveData`; a missing body or a transport failure sends a text message to
 * `failureResponseLiveData`.
 */
package org.torvotor.logout.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torvotor.valley365.networkutils.CommonResponseModel
import com.torvotor.valley365.networkutils.NetworkRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutViewModel(private val networkRepository: NetworkRepository) : ViewModel() {
    val performLogoutLiveData = MutableLiveData<CommonResponseModel>()
    var failureResponseLiveData = MutableLiveData<String>()

    fun performLogoutApi(url: String) {

        val call: Call<CommonResponseModel>?

        call = networkRepository.performLogout(url)
        // If the repository returns null, nothing is enqueued and neither LiveData ever receives a
        // value.
        call?.enqueue(object : Callback<CommonResponseModel> {
            override fun onResponse(
                call: Call<CommonResponseModel?>,
                response: Response<CommonResponseModel>
            ) {
                // Error HTTP statuses usually leave `body()` null in Retrofit, so they land in the
                // else branch.
                if (null != response.body()) {

                    performLogoutLiveData.postValue(response.body())

                } else {
                    // Posts the HTTP status text, which may be empty.
                    failureResponseLiveData.postValue(response.message())
                }
            }

            override fun onFailure(call: Call<CommonResponseModel?>, exception: Throwable) {
                // `exception.message` can be null, and that null is posted as is.
                failureResponseLiveData.postValue(exception.message)
            }
        })
    }
}
