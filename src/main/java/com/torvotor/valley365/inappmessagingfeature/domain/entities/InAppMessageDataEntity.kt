/*
 * Mapped messages plus the API response's error value, kept untyped.
 */
package com.torvotor.valley365.inappmessagingfeature.domain.entities

data class InAppMessageDataEntity(
    val marketingMessages: List<InAppMessageEntity>,
    val error: Any?
)
