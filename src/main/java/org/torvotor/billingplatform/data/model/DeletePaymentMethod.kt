/*
 * Reports the result of deleting a payment method: success flag, method id and any ErrorModel
 * errors.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class DeletePaymentMethod(
    @SerializedName("isSuccessful") val isSuccessful: Boolean?,
    @SerializedName("paymentMethodId") val paymentMethodId: String?,
    @SerializedName("errors") val errorsInfoList: ArrayList<ErrorModel>?
)
