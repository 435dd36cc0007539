/*
 * One call-to-action of a marketing message; every field may be null.
 */
package com.torvotor.valley365.inappmessagingfeature.data.model

data class CTAModel(
    val id: Int?,
    val marketingMessagedId: Int?,
    val content: String?,
    val ctaText: String?,
    val actionIdentifier: String?,
    val redirectionLink: String?
)
