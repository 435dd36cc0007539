/*
 * Starts a payment transaction through the repository with caller-supplied headers and a prebuilt
 * request body, then reports the outcome asynchronously: the transaction model on the transaction
 * stream, or the failure message on the error stream. Callers observe the LiveData fields after
 * calling startTransactionCall.
 */
package org.torvotor.billingplatform.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import okhttp3.RequestBody

import org.torvotor.billingplatform.data.model.BillingTransactionModel
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillingMakeAPaymentViewModel(private val billingNetWorkCallsRepository: BillingNetWorkCallsRepository) :
    ViewModel() {

    val billingCardTokenizeModelLiveData = MutableLiveData<String>()
    val billingTransactionModelLiveData = MutableLiveData<BillingTransactionModel>()
    val errorMessageModelLiveData = MutableLiveData<String>()

    fun startTransactionCall(headers: Map<String, String>, requestParams: RequestBody) {
        // A null call from the repository means no request is sent and no stream changes.
        billingNetWorkCallsRepository.startTransactionApiCall(headers, requestParams)
            ?.enqueue(object : Callback<BillingTransactionModel> {
                override fun onFailure(call: Call<BillingTransactionModel>, t: Throwable) {
                    errorMessageModelLiveData.postValue(t.message)
                }

                override fun onResponse(
                    call: Call<BillingTransactionModel>,
                    response: Response<BillingTransactionModel>
                ) {
                    // Non-successful HTTP statuses also arrive here with a null body, and that
                    // null is posted as-is.
                    billingTransactionModelLiveData.postValue(response.body())
                }

            })
    }
}
