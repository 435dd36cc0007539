/*
 * Builds billing network requests by forwarding each call to one of two Retrofit interfaces held
 * by BillingRetrofitAPIBuilder. Client token, transaction and payment-method requests go through
 * billingINetworkAPIListener. Customer details, account balance and invoice PDF requests go
 * through billingAgsenseDevINetworkAPIListener. Each method returns the Call without running it,
 * so the caller must execute or enqueue it. When the chosen interface is null, the method returns
 * null instead of a Call.
 */
package org.torvotor.billingplatform.data.repository

import okhttp3.RequestBody
import org.torvotor.billingplatform.data.api.BillingAgsenseDevINetworkAPIListener
import org.torvotor.billingplatform.data.api.BillingINetworkAPIListener
import org.torvotor.billingplatform.data.api.BillingRetrofitAPIBuilder
import org.torvotor.billingplatform.data.model.AccountBalanceResponse
import org.torvotor.billingplatform.data.model.BillingClientTokenModel
import org.torvotor.billingplatform.data.model.BillingTransactionModel
import org.torvotor.billingplatform.data.model.DeletePaymentMethod
import org.torvotor.billingplatform.data.model.GetBillingDetailsByUserMainModel
import org.torvotor.billingplatform.data.model.GetPDFDataByInvoiceById
import org.torvotor.billingplatform.data.model.GetPaymentMethodById
import org.torvotor.billingplatform.data.model.GetPaymentMethods
import org.torvotor.billingplatform.data.model.UpdatePaymentMethod
import retrofit2.Call

class BillingNetWorkCallsRepository {

    /**
     * The builder is read on first use and the result is kept, so a null seen at that moment stays
     * null for this repository instance.
     */
    private val billingINetworkAPIListener: BillingINetworkAPIListener? by lazy { BillingRetrofitAPIBuilder.billingINetworkAPIListener }

    /**
     * This uses the same one-time lazy read as above, for the interface behind the customer,
     * balance and invoice calls.
     */
    private val billingAgsenseDevINetworkAPIListener: BillingAgsenseDevINetworkAPIListener? by lazy { BillingRetrofitAPIBuilder.billingAgsenseDevINetworkAPIListener }


    fun getClientIDCall(requestParams: Map<String, String?>): Call<BillingClientTokenModel>? {
        return billingINetworkAPIListener?.getClientIDCall(requestParams)
    }

    fun startTransactionApiCall(
        headers: Map<String, String?>,
        requestParams: RequestBody
    ): Call<BillingTransactionModel>? {
        // Headers and the request body are passed on as given, and the body is neither built nor
        // checked here.
        return billingINetworkAPIListener?.startTransactionCall(headers, requestParams)
    }

    //Get Customer Details
    fun getBillingDetailsByUser(
        requestParams: Map<String, String?>,
    ): Call<GetBillingDetailsByUserMainModel>? {
        return billingAgsenseDevINetworkAPIListener?.getBillingDetailsByUser(
            requestParams,
            requestParams
        )
    }

    //Get Account Balance
    fun getAccountBalance(
        headers: Map<String, String?>
    ): Call<AccountBalanceResponse>? {
        return billingAgsenseDevINetworkAPIListener?.getAccountBalance(
            headers
        )
    }


//Get PDF Invoice

    fun getPDFByInvoiceId(
        requestParams: Map<String, String?>
    ): Call<GetPDFDataByInvoiceById>? {
        return billingAgsenseDevINetworkAPIListener?.getPdfInvoiceByInvoiceId(
            requestParams
        )
    }

    //Get Payment Method details

    fun getPaymentMethods(
        requestParams: Map<String, String?>,
    ): Call<GetPaymentMethods>? {
        return billingINetworkAPIListener?.getPaymentMethods(requestParams)

    }


    fun deletePaymentMethod(
        headers: Map<String, String?>,
        requestParams: String?
    ): Call<DeletePaymentMethod>? {
        // Unlike the create and update calls, the target is sent as a plain nullable string
        // instead of a request body.
        return billingINetworkAPIListener?.deletePaymentMethod(headers, requestParams)

    }

    fun createPaymentMethodCall(
        headers: Map<String, String?>,
        requestParams: RequestBody?
    ): Call<GetPaymentMethods>? {
        // The response is parsed as GetPaymentMethods, the same model the list call uses.
        return billingINetworkAPIListener?.createPaymentMethodCall(headers, requestParams)

    }

    fun updatePaymentMethodCall(
        headers: Map<String, String?>,
        requestParams: RequestBody?
    ): Call<UpdatePaymentMethod>? {
        return billingINetworkAPIListener?.updatePaymentMethodCall(headers, requestParams)

    }

    fun getPaymentMethodById(
        headers: Map<String, String?>,
        paymentMethodId: String?
    ): Call<GetPaymentMethodById>? {
        return billingINetworkAPIListener?.getPaymentMethodById(headers, paymentMethodId)

    }


}
