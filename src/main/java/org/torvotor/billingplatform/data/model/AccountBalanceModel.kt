/*
 * Carries one account's balance figures as Gson reads them from JSON.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; isPendingTransaction holds the reconciliation-pending flag.
 */
data class AccountBalanceModel(
    @SerializedName("AccountBalance")
    val accountBalance: Double?,
    @SerializedName("CurrentBalance")
    val currentBalance: Double?,
    @SerializedName("PastDueBalance")
    val pastDueBalance: Double?,
    @SerializedName("IsAccountBalanceReconciliationPending")
    val isPendingTransaction: Boolean?
)
