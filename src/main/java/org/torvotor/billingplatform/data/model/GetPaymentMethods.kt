/*
 * Wraps the card form data list from the paymentMethods key together with the list under errors.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class GetPaymentMethods
    (
    @SerializedName(value = "paymentMethods")
    val paymentMethods: ArrayList<CardFormData>?,
    @SerializedName(value = "errors")
    val errorModel: ArrayList<ErrorModel>
)
