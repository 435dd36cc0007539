/*
 * Holds one payment record that Gson reads from JSON, with every value kept as a nullable string,
 * amounts included.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin names differ from some JSON keys: Torvotor_Declined_Amount maps to torvotorDeclineAmount
 * and Torvotor_Credit_Card_Status to torvotorCreditCardStatus. Absent keys leave null.
 */
data class PaymentBillingProfileObjItem(
    @SerializedName("Id")
    val id: String? = null,
    @SerializedName("Created")
    val created: String? = null,
    @SerializedName("Amount")
    val amount: String? = null,
    @SerializedName("PaymentType")
    val paymentType: String? = null,
    @SerializedName("CreditCardTransactionStatus")
    val creditCardTransactionStatus: String? = null,
    @SerializedName("Torvotor_Declined_Amount")
    val torvotorDeclineAmount: String? = null,
    @SerializedName("Torvotor_Credit_Card_Status")
    val torvotorCreditCardStatus: String? = null,
    @SerializedName("RefundAmount")
    val refundAmount: String? = null,
    @SerializedName("CheckNumber")
    val checkNumber: String? = null,
    @SerializedName("Type")
    val type: String? = null
)
