/*
 * Wraps one optional error text, nested in ErrorResponse as its errors property.
 */
package com.torvotor.valley365.dataobjects

data class Errors(
    val errorsCodeAndMessage: String? = null
)
