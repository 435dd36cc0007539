/*
 * One marketing message and its call-to-action list; every field may be null.
 */
package com.torvotor.valley365.inappmessagingfeature.data.model

data class InAppMessageModel(
    val id: Int?,
    val messageGroupId: Int?,
    val title: String?,
    val header: String?,
    val imageURL: String?,
    val contentURL: String?,
    val ctaElements: List<CTAModel>?
)
