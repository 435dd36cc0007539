/*
 * Holds one saved payment card as JSON mapped by Gson, plus card-entry fields without annotations,
 * which Gson maps to keys matching their property names.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

import org.torvotor.billingplatform.utils.CardType

/**
 * Every parameter has a default, so a missing key keeps values such as paymentMethodId "0" or
 * isDefault true; isAutoPay alone is var.
 */
data class CardFormData(
    @SerializedName("isSuccessful") val isSuccessful: Boolean? = false,
    @SerializedName("paymentMethodId") val paymentMethodId: String? = "0",
    @SerializedName("lastFour") val lastFour: String? = "",
    @SerializedName("cardType") val cardTypeString: String? = "",
    @SerializedName("isDefault") val isDefault: Boolean? = true,
    @SerializedName("isAutopay") var isAutoPay: Boolean? = false,
    val cardNumber: String? = null,
    val paymentCardType: CardType? = CardType.EMPTY,
    val cardHolderName: String? = null,
    val expiryDate: String? = null
)
