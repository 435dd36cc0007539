/*
 * Fetches a client token through the repository asynchronously and reports the outcome on two
 * LiveData streams: the response body on the token stream, or the exception message on the error
 * stream. A caller invokes getClientIDCall and observes both fields to learn the result.
 */
package org.torvotor.billingplatform.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import org.torvotor.billingplatform.data.model.BillingClientTokenModel
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillingInitBraintreeSDKViewModel(private val billingNetWorkCallsRepository: BillingNetWorkCallsRepository) :
    ViewModel() {

    val billingClientTokenModelLiveData = MutableLiveData<BillingClientTokenModel>()
    val errorMessageModelLiveData = MutableLiveData<String>()

    fun getClientIDCall(requestParams: Map<String, String>) {
        // If the repository returns null, the safe call skips enqueue, so no request is sent and
        // neither stream is updated.
        billingNetWorkCallsRepository.getClientIDCall(requestParams)?.enqueue(object :
            Callback<BillingClientTokenModel> {
            override fun onFailure(call: Call<BillingClientTokenModel>, exception: Throwable) {
                errorMessageModelLiveData.postValue(exception.message)
            }

            override fun onResponse(
                call: Call<BillingClientTokenModel>,
                response: Response<BillingClientTokenModel>
            ) {
                // Retrofit also routes non-successful HTTP statuses here, and body() is then null,
                // so observers of the token stream can receive null.
                billingClientTokenModelLiveData.postValue(response.body())
            }

        })
    }

}
