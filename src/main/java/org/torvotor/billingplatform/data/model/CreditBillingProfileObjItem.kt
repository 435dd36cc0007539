/*
 * Describes one credit entry on a billing profile, read from capitalised JSON keys such as
 * "Amount" and "ApprovalStatus".
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * All fields, amount and created included, are nullable strings, so callers must null-check and
 * parse them.
 */
data class CreditBillingProfileObjItem(
    @SerializedName("Id") val id: String? = null,
    @SerializedName("CreditType") val creditType: String? = null,
    @SerializedName("Created") val created: String? = null,
    @SerializedName("Amount") val amount: String? = null,
    @SerializedName("ApprovalStatus") val approvalStatus: String? = null,
    @SerializedName("Type") val type: String? = null
)
