/*
 * Carries the response's recipient_id key as a nullable String recipientId.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class CreateContactResponseModel(
    @SerializedName("recipient_id")
    val recipientId: String?
)
