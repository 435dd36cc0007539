/*
 * Holds one error from a response: a numeric code and its message.
 */
package org.torvotor.billingplatform.data.model

import com.google.gson.annotations.SerializedName

data class ErrorModel(
    @SerializedName("errorCode") val errorCode: Int?,
    @SerializedName("message") val errorMessage: String?
)
