/*
 * Holds the error text and numeric code from a readings response.
 */
package com.torvotor.valley365.dataobjects.getreadings

data class Error (

	val txt : String? = null,
	val code : Int? = null
)
