/*
 * Holds optional billing address parts, all defaulting to null; street, locality, postal code and
 * country stay mutable.
 */
package org.torvotor.billingplatform.data.model

data class BillingAddressObject(
    val firstName: String? = null,
    val lastName: String? = null,
    var streetAddress: String? = null,
    val extendedAddress: String? = null,
    var locality: String? = null,
    val region: String? = null,
    var postalCode: String? = null,
    val phoneNumber: String? = null,
    var countryName: String? = null
)
