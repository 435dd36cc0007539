/*
 * The result of the share, unshare and update calls: status, message and message code.
 */
package com.torvotor.valley365.accountmodule.data.model

data class ShareUserResponse(val status: String?, val message: String?, val msg_code: String?)
