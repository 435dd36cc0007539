/*
 * Compile-time constants for the billing module: date patterns, transaction statuses, card names,
 * payment activity labels, timing values and integer result codes. Because each is const, its
 * value is inlined at every use.
 */
package org.torvotor.billingplatform.utils

object BillingModuleConstants {
    /**
     * Unlike the patterns below, these two hold plain words, not date-pattern letters.
     */
    const val DATE_FORMAT_CREATED = "Created"
    const val DATE_FORMAT_DUE_DATE = "dueDate"

    const val DATE_FORMAT_YYYY_MM_DD_T = "yyyy-MM-dd'T'HH:mm:ss"
    const val DATE_FORMATTER_YYYY_MM_DD = "yyyy-MM-dd"
    /**
     * The quoted 'T' and 'Z' are literal text, so this pattern matches a trailing Z character but
     * does not parse it as a time zone.
     */
    const val DATE_FORMATTER_YYYY_MM_DD_T = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    const val DATE_FORMATTER_MM_DD_YY = "MM/dd/yy"
    const val CC_TRANSACTION_PENDING = "PENDING"
    const val CC_TRANSACTION_CLEARED = "CLEARED"
    const val CC_TRANSACTION_APPROVED = "APPROVED"
    const val CC_TRANSACTION_DECLINED = "DECLINED"
    const val MASTER_CARD_TYPE = "MasterCard"
    const val AMEX_CARD_TYPE = "Amex"

    const val MASTER_CARD = "MASTER_CARD"
    const val AMEX_CARD = "AMEX"
    const val VISA_CARD = "VISA"
    const val DISCOVER_CARD = "DISCOVER"

    const val DEFAULT_AMOUNT = "0.0"

    const val SNACK_BAR_WAIT_DURATION_4000 = 4000
    const val SNACK_BAR_WAIT_DURATION_8000 = 8000
    const val LOADING_BAR_WAIT_MILLISECONDS_0 = 0L
    const val LOADING_BAR_WAIT_MILLISECONDS_1000 = 1000L
    const val LOADING_BAR_WAIT_MILLISECONDS_1500 = 1500L
    const val LAST_ACTIVITY_WIDGET_ITEMS_COUNT = 5

    // Payment Activity Constants
    const val ACTIVITY_TYPE_CREDIT_CARD = "CREDIT CARD"
    const val ACTIVITY_TYPE_ACH = "ACH"
    const val ACTIVITY_TYPE_CHECK = "CHECK"
    const val ACTIVITY_TYPE_PAYPAL = "Paypal"
    const val ACTIVITY_TYPE_CASH = "CASH"

    const val PAYMENT_TYPE_CREDIT_CARD_LOG = "CREDIT CARD LOG"
    const val PAYMENT_TYPE_UNUSED_SERVICE = "Unused Service"

    const val successCode = 0
    const val errorCode = 1

    // AutoPay Constants
    const val autoPaySelection = 1

    const val manual_payment_method_update = 1
    const val automatic_payment_method_update = 2
    const val edit_card = 3

    /**
     * These reuse values from the codes above: 3 equals edit_card, 2 is shared by both method
     * failures, and 1 by both payment codes. A value is therefore meaningful only together with
     * the operation that produced it.
     */
    const val delete_payment_failed = 3
    const val update_payment_method_fail = 2
    const val create_payment_method_fail = 2
    const val update_payment = 1
    const val create_payment_fail = 1

    const val CALL_TIMEOUT_MILLISECONDS = 120L

    /**
     * This is 1, the same value as errorCode, while successCode is 0, so what 1 means depends on
     * which constant a caller compares against.
     */
    const val responseSuccessCode = 1

    const val BILLING_HOME = "BillingHome"

    // Sample card details
    const val CARD_NUMBER = "4111111111111111"
    const val EXP_MM = "12"
    const val EXP_YY = "25"
    const val CVV = "123"
    const val NAME_ON_CARD = "JANE Q SAMPLE"
    const val AMOUNT = "1900.0"
}
