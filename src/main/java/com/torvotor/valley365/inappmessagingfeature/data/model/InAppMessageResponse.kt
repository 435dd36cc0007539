/*
 * Result of the message fetch: a non-null message list plus an optional error.
 */
package com.torvotor.valley365.inappmessagingfeature.data.model

data class InAppMessageResponse(
        val marketingMessages: List<InAppMessageModel>,
        val error: ErrorModel?
)
