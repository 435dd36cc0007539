/*
 * Gson request body for saving a one-time position config. Each SerializedName sets the JSON key,
 * so recipientsarray goes out as "recipients". Serial, position and offset are nullable.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class SaveOneTimePositionConfigRequest(
    @SerializedName("uid") val uid: String,
    @SerializedName("serial") val serial: String?,
    @SerializedName("position") val position: Double?,
    @SerializedName("offset") val offset: Int?,
    @SerializedName("description") val description: String,
    @SerializedName("recipients") val recipientsarray: List<Int>
)
