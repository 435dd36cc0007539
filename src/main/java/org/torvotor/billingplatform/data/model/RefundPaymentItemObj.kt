/*
 * Gson-mapped refund entry whose id, amount, creation time and type are all kept as nullable
 * strings.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class RefundPaymentItemObj(
    @SerializedName(value = "Id")val id: String? =null,
    @SerializedName(value = "Amount")val amount: String?=null,
    @SerializedName(value = "Created") val created: String?=null,
    @SerializedName(value = "Type")val type: String?=null,
)
