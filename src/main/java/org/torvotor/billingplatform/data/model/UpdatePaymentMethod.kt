/*
 * Gson-mapped result of a payment method update, carrying a success flag, method id, card fields
 * and an error list.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin-side construction must supply isSuccessful, lastFour and errorModel; the other two
 * default to empty strings.
 */
data class UpdatePaymentMethod(
    @SerializedName(value = "isSuccessful") val isSuccessful: Boolean?,
    @SerializedName(value = "paymentMethodId") val paymentMethodId: String? ="",
    @SerializedName(value = "lastFour") val lastFour: Boolean? ,
    @SerializedName(value = "cardType") val cardType: String? = "",
    @SerializedName(value = "errors") val errorModel: ArrayList<ErrorModel>

)
