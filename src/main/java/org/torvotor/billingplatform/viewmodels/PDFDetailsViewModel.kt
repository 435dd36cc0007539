/*
 * Fetches PDF data for an invoice through the repository's asynchronous Retrofit call. The reply
 * is posted to one LiveData and any failure's message to a separate error LiveData. If the
 * repository returns no Call, nothing is posted.
 */
package org.torvotor.billingplatform.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import org.torvotor.billingplatform.data.model.GetPDFDataByInvoiceById
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PDFDetailsViewModel constructor(private val billingNetWorkCallsRepository : BillingNetWorkCallsRepository) : ViewModel() {

    val errorMessageModelLiveData = MutableLiveData<String>()
    val pDFDataInvoiceByIdViewModel = MutableLiveData<GetPDFDataByInvoiceById>()

    fun getPDFByInvoiceId(requestParams : Map<String,String>) {

        billingNetWorkCallsRepository.getPDFByInvoiceId(requestParams)?.enqueue(
            object : Callback<GetPDFDataByInvoiceById> {
                override fun onResponse(
                    call: Call<GetPDFDataByInvoiceById>,
                    response: Response<GetPDFDataByInvoiceById>
                ) {
                    // Retrofit's body() is null for non-2xx replies, so an HTTP error arrives here
                    // as a null value rather than as an error message.
                    pDFDataInvoiceByIdViewModel.postValue(response.body())
                }

                override fun onFailure(call: Call<GetPDFDataByInvoiceById>, exception: Throwable) {
                    errorMessageModelLiveData.postValue(exception.message)
                }
            }
        )
    }

}
