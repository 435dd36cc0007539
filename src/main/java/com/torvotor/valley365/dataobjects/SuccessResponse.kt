/*
 * Carries a response status, a numeric message code (default 0) and a message.
 */
package com.torvotor.valley365.dataobjects

data class SuccessResponse (
    val status: String? = null,
    val msgCode: Int = 0,
    val message : String? = null
)
