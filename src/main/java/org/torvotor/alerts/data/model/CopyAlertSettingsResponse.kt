/*
 * Gson maps the snake_case keys onto these fields, and each field is nullable, so callers must
 * handle null when a key is absent.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

/**
 * The sequence_number key lands in sequenceNum, while status and message keep their key names.
 */
data class CopyAlertSettingsResponse(
    @SerializedName("profile_status")
    val profileStatus: Int?,
    @SerializedName("alert_profile_recipient_id")
    val alertProfileRecipientId: String?,
    @SerializedName("sequence_number")
    val sequenceNum: Int?,
    val status:String?,
    val message:String?
)
