/*
 * Declares the calls sent to the v365AgsenseDev base URL; BillingRetrofitAPIBuilder creates the
 * implementation, whose OkHttp interceptor adds the identity headers.
 */
package org.torvotor.billingplatform.data.api

import org.torvotor.billingplatform.data.model.AccountBalanceResponse
import org.torvotor.billingplatform.data.model.GetBillingDetailsByUserMainModel
import org.torvotor.billingplatform.data.model.GetPDFDataByInvoiceById

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

interface BillingAgsenseDevINetworkAPIListener {

    @GET("GetAccountBalanceByUser")
    fun getAccountBalance(@Header("Authorization") headers: Map<String, String?>?): Call<AccountBalanceResponse>

    /**
     * encoded = true: Retrofit sends the query values unescaped, so callers must escape them
     * first.
     */
    @GET("getbillingactivitybyuser")
    fun getBillingDetailsByUser(
        @Header("Authorization") headers: Map<String, String?>?,
        @QueryMap(encoded = true) requestParams: Map<String, String?>?
    ): Call<GetBillingDetailsByUserMainModel>

    /**
     * Takes no invoice id; the id only reaches the server as a header when the client was built by
     * createPDFAgsenseDevRetrofitApi.
     */
    @GET("GetPdfInvoiceByInvoiceId")
    fun getPdfInvoiceByInvoiceId(@Header("Authorization") headers: Map<String, String?>?
    ): Call<GetPDFDataByInvoiceById>

}
