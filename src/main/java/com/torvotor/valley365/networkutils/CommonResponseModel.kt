/*
 * Generic response body whose fields each default to null when absent.
 */
package com.torvotor.valley365.networkutils

data class CommonResponseModel(
    var msg_code: Int? = null,
    var message: String? = null,
    var status: String? = null
)
