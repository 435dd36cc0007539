/*
 * Reply to a save-config request. Both the status and message strings are nullable and default to
 * null.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class SaveOneTimePositionConfigResponse(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("message")
    val message: String? = null
)
