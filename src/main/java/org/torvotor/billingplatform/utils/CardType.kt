package org.torvotor.billingplatform.utils

/**
 * Card brands the billing screens show. [minCardLength] sets how many digits a masked number
 * stands for, [spaceIndices] where the card-number grouping puts its spaces (see
 * BillingUtils.addSpans).
 */
enum class CardType(
    val minCardLength: Int,
    val maxCardLength: Int,
    val spaceIndices: IntArray
) {
    VISA(16, 16, intArrayOf(4, 8, 12)),
    MASTERCARD(16, 16, intArrayOf(4, 8, 12)),
    DISCOVER(16, 16, intArrayOf(4, 8, 12)),
    AMEX(15, 15, intArrayOf(4, 10)),
    EMPTY(16, 16, intArrayOf(4, 8, 12));

    /**
     * The type named by the server's card-type text ("VISA", "MASTER_CARD", "AMEX", "DISCOVER",
     * or their display forms); [EMPTY] for anything else.
     */
    fun assignCardType(cardTypeText: String): CardType {
        return when (cardTypeText.uppercase().replace("_", "").replace(" ", "")) {
            "VISA" -> VISA
            "MASTERCARD" -> MASTERCARD
            "AMEX", "AMERICANEXPRESS" -> AMEX
            "DISCOVER" -> DISCOVER
            else -> EMPTY
        }
    }

    companion object {
        /** The brand that a card number's first digits name (as typed in the card form); EMPTY while none. */
        fun forCardNumber(number: String): CardType = when {
            number.matches(Regex("4\\d*")) -> VISA
            number.matches(Regex("(5[1-5]|2[2-7])\\d*")) -> MASTERCARD
            number.matches(Regex("3[47]\\d*")) -> AMEX
            number.matches(Regex("6(011|5|4[4-9])\\d*")) -> DISCOVER
            else -> EMPTY
        }
    }
}
