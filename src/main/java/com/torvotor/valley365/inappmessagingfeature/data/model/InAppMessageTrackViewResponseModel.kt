/*
 * Reply to the view-tracking POST: an optional tracker id and an optional error.
 */
package com.torvotor.valley365.inappmessagingfeature.data.model

data class InAppMessageTrackViewResponseModel(
        val trackerId: Int?,
        val error: ErrorModel?
)
