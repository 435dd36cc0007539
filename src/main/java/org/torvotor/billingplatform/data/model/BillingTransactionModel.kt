/*
 * Carries a billing transaction's result as a Gson-mapped value, with each property bound to a
 * JSON key by @SerializedName.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "errors" maps to errorsInfoList. Every property is nullable, so callers must handle
 * null for any key the JSON lacks.
 */
data class BillingTransactionModel(

    @SerializedName("transactionId")
    val transactionId : String?,

    @SerializedName("accountBalance")
    val accountBalance : Double?,

    @SerializedName("currentBalance")
    val currentBalance : Double?,

    @SerializedName("pastDueBalance")
    val pastDueBalance : Double?,

    @SerializedName("errors")
    val errorsInfoList : ArrayList<ErrorModel>?

)
