/*
 * Fields of the remote "security" object. Interval is kept as a string defaulting to "0", and both
 * flags default to false.
 */
package com.torvotor.valley365.forcepassword.domain

import com.google.gson.annotations.SerializedName

data class ForceUpdatePasswordModel(
    @SerializedName("interval")
    var interval: String = "0",
    @SerializedName("isLaterAllowed")
    var isLaterAllowed: Boolean = false,
    @SerializedName("isTurnedOff")
    var isTurnedOff: Boolean = false // turn on/off
)
