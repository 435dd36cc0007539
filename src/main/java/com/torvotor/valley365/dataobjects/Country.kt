/*
 * Holds a country whose id is fixed while its name and code start null and can be reassigned.
 */
package com.torvotor.valley365.dataobjects

data class Country(
    val country_id: Int,
    var country_name: String? = null,
    var country_code: String? = null
)
