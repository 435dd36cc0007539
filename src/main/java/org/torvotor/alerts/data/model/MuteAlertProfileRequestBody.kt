/*
 * Gson serializes this body with the capitalized keys Id and IsDisabled, both integers.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class MuteAlertProfileRequestBody(
        @SerializedName("Id") val id: Int,
        @SerializedName("IsDisabled") val isDisabled: Int
)
