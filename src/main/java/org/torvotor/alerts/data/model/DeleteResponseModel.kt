/*
 * Holds two nullable string lists, read from the success and error keys.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class DeleteResponseModel(
    @SerializedName("success") val success: java.util.ArrayList<String>?,
    @SerializedName("error") val error: java.util.ArrayList<String>?
)
