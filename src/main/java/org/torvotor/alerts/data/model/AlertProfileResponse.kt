/*
 * Gson maps each alert-profile JSON record onto this class, matching snake_case keys through
 * @SerializedName.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a missing key yields null; status is unannotated and binds to the
 * same-named key.
 */
data class AlertProfileResponse(
    @SerializedName("alert_profile_id") val alertProfileId: Int?,
    @SerializedName("alert_profile_name") val alertProfileName:String?,
    @SerializedName("alert_profile_is_disabled")val alertProfileDisabled:Int?,
    @SerializedName("profile_status") val profileStatus: Int?,
    @SerializedName("alert_profile_recipient_id") val alertProfileRecipientId:Int?,
    @SerializedName("recipient_id")val recipientId: Int?,
    @SerializedName("selection_num")val selectionNum: Int?,
    @SerializedName("recipient_name")val recipientName:String?,
    val status: String?
)
