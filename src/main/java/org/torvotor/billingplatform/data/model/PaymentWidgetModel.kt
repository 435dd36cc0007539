/*
 * Gson-mapped payment summary holding an autopay flag, last-four text and an optional card type.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class PaymentWidgetModel(
    @SerializedName("IsAutoPay")
    val isAutoPay: Boolean,
    @SerializedName("LastFour")
    val lastFour: String,
    @SerializedName("CardType")
    val cardType: String?
)
