/*
 * Gson reads the alert_profiles JSON array into AlertProfileResponse records.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class AlertProfilesByUserResponse(
    @SerializedName("alert_profiles") val alertProfiles: List<AlertProfileResponse>
)
