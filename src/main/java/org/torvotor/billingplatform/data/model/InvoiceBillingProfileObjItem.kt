/*
 * Holds one invoice record that Gson reads from JSON keys named in each SerializedName. Amounts
 * and dates stay as raw strings, except dueAmount and grandTotalAmount, which are Doubles.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON leaves 0.0 or null, but an
 * explicit JSON null still yields null. isSelected has no SerializedName and is a var, so it can
 * be changed after parsing.
 */
data class InvoiceBillingProfileObjItem(
    @SerializedName("Id")
    val id: String? = null,
    @SerializedName("Created")
    val created: String? = null,
    @SerializedName("BillingCycleStartDate")
    val billingCycleStartDate: String? = null,
    @SerializedName("BillingCycleEndDate")
    val billingCycleEndDate: String? = null,
    @SerializedName("TotalAmount")
    val totalAmount: String? = null,
    @SerializedName("DueAmount")
    val dueAmount: Double? = 0.0,
    @SerializedName("DueDate")
    val dueDate: String? = null,
    @SerializedName("TaxTotalAmount")
    val taxTotalAmount: String? = null,
    @SerializedName("GrandTotalAmount")
    val grandTotalAmount: Double? = 0.0,
    @SerializedName("PaymentAmount")
    val paymentAmount: String? = null,
    @SerializedName("CreditAmount")
    val creditAmount: String? = null,
    @SerializedName("ApprovalDate")
    val approvalDate: String? = null,
    @SerializedName("Type")
    val type: String? = null,
    var isSelected: Boolean = false
)
