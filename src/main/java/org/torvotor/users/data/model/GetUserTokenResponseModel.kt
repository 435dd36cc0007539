/*
 * Holds a user-token reply, mapping its JSON keys to fields through Gson.
 */
package org.torvotor.users.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing gen_time reads as 0.0.
 */
data class GetUserTokenResponseModel(

    @SerializedName("targetUserNameToken")
    val targetUserNameToken: String? = null,
    @SerializedName("locked")
    val locked: Double? = null,
    @SerializedName("reason_code")
    val reasonCode: String? = null,
    @SerializedName("lock_reason")
    val lockReason: String? = null,
    @SerializedName("gen_time")
    val genTime: Double? = 0.0
)
