/*
 * Gson-mapped response bundling optional lists of invoice, credit, payment, refund and balance
 * items, plus an optional payment method and ACH method object.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and has no default, so absent JSON keys leave nulls and callers must
 * check each one before use.
 */
data class QueryResponseListModel(
    @SerializedName(value = "InvoiceBillingProfileObj") val invoiceBillingProfileObj: ArrayList<InvoiceBillingProfileObjItem>?,
    @SerializedName(value = "CreditBillingProfileObj") val creditBillingProfileObj: ArrayList<CreditBillingProfileObjItem>?,
    @SerializedName(value = "PaymentBillingProfileObj") val paymentBillingProfileObj: ArrayList<PaymentBillingProfileObjItem>?,
    @SerializedName(value = "RefundPaymentItemObj") val refundPaymentItemObj: ArrayList<RefundPaymentItemObj>?,
    @SerializedName(value = "Id") val id: String?,
    @SerializedName(value = "AccountBalanceObj") val accountBalanceListModel: ArrayList<AccountBalanceModel>?,
    @SerializedName(value = "PaymentMethodObj") val PaymentWidgetModel: PaymentWidgetModel?,
    @SerializedName(value = "ACHPaymentMethodObj") val achPaymentMethod: ACHPaymentMethod?
)
