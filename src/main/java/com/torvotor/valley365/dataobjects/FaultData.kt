/*
 * Gson model of one fault, mapping short JSON keys such as loc and num to named properties; only
 * towerLocation may be null.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class FaultData(
    @SerializedName("loc")
    val towerLocation: String?,
    @SerializedName("num")
    val faultNumber: String,
    @SerializedName("detail")
    val faultDetails: String,
    @SerializedName("ext")
    val extInfo: String,
    @SerializedName("ext_detail")
    val extDetailsInfo: String
)
