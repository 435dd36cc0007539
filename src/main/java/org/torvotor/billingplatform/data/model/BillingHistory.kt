/*
 * Holds one billing history entry as an immutable value. Every field is nullable and has a
 * default, so an instance can be built from any subset of fields.
 */
package org.torvotor.billingplatform.data.model

/**
 * Most amounts are kept as strings. Only dueAmount and grandTotalAmount are doubles, and those two
 * default to 0.0 rather than null.
 */
data class BillingHistory(
    val created: String? = null,
    val type: String? = null,
    val amount: String? = null,
    val id: String? = null,
    val creditType: String? = null,
    val dueAmount: Double? = 0.0,
    val dueDate: String? = null,
    val check: String? = null,
    val refundAmount: String? = null,
    val creditCardTransactionStatus: String? = null,
    val torvotorDeclineAmount: String? = null,
    val torvotorCreditCardStatus: String? = null,
    val paymentType: String? = null,
    val checkNumber: String? = null,
    val grandTotalAmount: Double? = 0.0,
    val taxTotalAmount: String? = null,
    val paymentAmount: String? = null,
    val creditedAmount: String? = null
)
