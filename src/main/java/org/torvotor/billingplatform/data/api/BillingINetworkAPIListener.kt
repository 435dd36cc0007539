/*
 * Declares the payment endpoints on the v365core base URL: fetching a client token, listing,
 * reading, creating, updating and deleting stored payment methods, and starting a purchase.
 * BillingRetrofitAPIBuilder.createBillingV365RetrofitApi creates the implementation, and its
 * interceptor adds user name, token and user id headers to each call, so the client-token call,
 * which takes no header map, still carries identity.
 */
package org.torvotor.billingplatform.data.api

import okhttp3.RequestBody

import org.torvotor.billingplatform.data.model.BillingClientTokenModel
import org.torvotor.billingplatform.data.model.BillingTransactionModel
import org.torvotor.billingplatform.data.model.DeletePaymentMethod
import org.torvotor.billingplatform.data.model.GetPaymentMethodById
import org.torvotor.billingplatform.data.model.GetPaymentMethods
import org.torvotor.billingplatform.data.model.UpdatePaymentMethod

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface BillingINetworkAPIListener {
    // region Braintree

    // create a customer payment method
    @POST("payment/CreatePaymentMethods")
    fun createPaymentMethodCall(
        @Header("Authorization") headers: Map<String, String?>?,
        @Body purchaseInfo: RequestBody?
    ): Call<GetPaymentMethods>

    // call updatepaymentmethodcall
    @POST("payment/updatepaymentmethod")
    fun updatePaymentMethodCall(
        @Header("Authorization") headers: Map<String, String?>?,
        @Body purchaseInfo: RequestBody?
    ): Call<UpdatePaymentMethod>

    /**
     * Only this call declares a JSON Content-Type; the other POSTs send whatever media type their
     * RequestBody carries, and this body is non-null, unlike theirs.
     */
    @Headers("Content-Type: application/json")
    @POST("payment/createpurchase")
    fun startTransactionCall(
        @Header("Authorization") headers: Map<String, String?>?,
        @Body purchaseInfo: RequestBody
    ): Call<BillingTransactionModel>

    @GET("payment/getpaymentmethods")
    fun getPaymentMethods(@Header("Authorization") headers: Map<String, String?>?): Call<GetPaymentMethods>

    /**
     * The id goes into a path segment, which Retrofit escapes by default, so an id containing '/'
     * stays one segment.
     */
    @GET("payment/GetPaymentMethodById/{paymentMethodId}")
    fun getPaymentMethodById(@Header("Authorization") headers: Map<String, String?>?, @Path("paymentMethodId") paymentMethodId: String?
    ): Call<GetPaymentMethodById>

    @GET("payment/getclienttoken")
    fun getClientIDCall(@QueryMap(encoded = true) requestParams: Map<String, String?>?
    ): Call<BillingClientTokenModel>


    @DELETE("payment/deletepaymentmethod/{paymentMethodId}")
    fun deletePaymentMethod(@Header("Authorization") headers: Map<String, String?>?, @Path("paymentMethodId") paymentMethodId: String?
    ): Call<DeletePaymentMethod>

    // endregion Braintree

}
