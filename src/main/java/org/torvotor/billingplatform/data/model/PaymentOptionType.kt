/*
 * Mutable holder pairing an optional type label with an integer icon value.
 */
package org.torvotor.billingplatform.data.model

data class PaymentOptionType(
    var type: String? = null,
    var icon: Int = 0
)
