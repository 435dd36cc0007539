/*
 * Pairs a payment method's card form data, read from the JSON key paymentMethod, with its billing
 * address.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class GetPaymentMethodByIdModelData
    (
    @SerializedName(value = "paymentMethod")
    var cardFormData: CardFormData?,

    @SerializedName(value = "billingAddress")
    var billingAddress: BillingAddressObject?
)
