/*
 * Holds one payment method read from JSON: a success flag, card details, billing address and
 * errors, each property bound to its JSON key by @SerializedName.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key cardType fills cardTypeString, and paymentToken is read as a Boolean; isSuccessful,
 * billingAddress and errorModel have no defaults, so callers must pass them.
 */
data class GetPaymentMethodById
    (
    @SerializedName(value = "isSuccessful")
    val isSuccessful: Boolean?,

    @SerializedName(value = "cardHolderName")
    var cardHolderName: String? = "",

    @SerializedName(value = "expirationDate")
    var expirationDate: String? = "",

    @SerializedName(value = "lastFour")
    val lastFour: String? = "",

    @SerializedName(value = "cardType")
    val cardTypeString: String? = "",

    @SerializedName(value = "paymentToken")
    val paymentToken: Boolean? = false,

    @SerializedName(value = "paymentMethodId")
    val paymentMethodId: String? = "",

    @SerializedName(value = "isAutopay")
    val isAutoPay: Boolean? = false,

    @SerializedName(value = "billingAddress")
    var billingAddress: BillingAddressObject?,

    @SerializedName(value = "errors")
    val errorModel: ArrayList<ErrorModel>?
) {
}
