/*
 * Gson fills these nullable fields from snake_case keys, so any key the payload omits stays null.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both ids arrive as strings, while the status and selection number are integers.
 */
data class DuplicateAlertProfileResponse(
    @SerializedName("alert_profile_id")
    val alertProfileId: String?,
    @SerializedName("alert_profile_recipient_id")
    val alertProfileRecipientId: String?,
    @SerializedName("profile_status")
    val profileStatus: Int?,
    @SerializedName("selection_num")
    val selectionNum: Int?
)
