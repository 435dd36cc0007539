/*
 * Describes an error reply; every property has a default, so it can be built with no arguments.
 */
package com.torvotor.valley365.dataobjects

data class ErrorResponse(
    val msgCode: Any? = null,
    val warnings: List<Any>? = null,
    val genTime: Double = 0.0,
    val message: Any? = null,
    val errors: Errors? = null,
    val status: String? = null
)
