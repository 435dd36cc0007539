/*
 * Holds two mutable flags: whether the country changed and whether it is the billing address.
 */
package com.torvotor.valley365.adapters

data class CountrySelection(var isCountryChanged: Boolean,
                       var isBillingAddress: Boolean)
