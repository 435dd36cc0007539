/*
 * Holds an ACH payment method that Gson reads from or writes to JSON using capitalized keys.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class ACHPaymentMethod(
    @SerializedName("IsAutoPay")
    val isAutoPay: Boolean,
    @SerializedName("AccountNumber")
    val accountNumber: String,
    @SerializedName("BankName")
    val bankName: String?,
    @SerializedName("AutoPayMethodTypeId")
    val autoPayMethodTypeId: String?
)
