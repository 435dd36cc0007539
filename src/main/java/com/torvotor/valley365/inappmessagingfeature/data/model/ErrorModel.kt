/*
 * Error code and message carried inside API responses; both may be null.
 */
package com.torvotor.valley365.inappmessagingfeature.data.model

data class ErrorModel(
    val errorCode: Int?,
    val message: String?
)
