/*
 * Holds one tower's number, wp and warning strings, filled by Gson from JSON.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class WPTowerData(
    @SerializedName("towerNumber")
    val towerNumber: String,

    @SerializedName("wp")
    val wp: String,

    @SerializedName("warning")
    val warning: String
)
