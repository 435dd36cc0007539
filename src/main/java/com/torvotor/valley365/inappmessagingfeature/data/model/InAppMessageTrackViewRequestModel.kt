/*
 * View-tracking POST body: the uid and the viewed message group ids, both non-null.
 */
package com.torvotor.valley365.inappmessagingfeature.data.model

data class InAppMessageTrackViewRequestModel(
        val uid: String,
        val messageGroupIds: List<Int>
)
