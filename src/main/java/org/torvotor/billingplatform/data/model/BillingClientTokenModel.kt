/*
 * Reads a client token, keyed clientToken, or an error message from JSON.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class BillingClientTokenModel(
    @SerializedName("clientToken")
    val clientTokenId: String?,
    @SerializedName("errorMessage")
    val errorMessage: String?
)
