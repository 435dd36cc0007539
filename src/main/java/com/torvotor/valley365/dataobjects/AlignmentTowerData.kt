/*
 * Holds one tower's JSON record; the annotations map the lowercase keys "status" and "details"
 * onto Status and Details, and only Status may be null.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class AlignmentTowerData(
    @SerializedName("towerNumber")
    val towerNumber: String,
    @SerializedName("status")
    val Status: String?,
    @SerializedName("details")
    val Details: String,
    @SerializedName("warning")
    val warning: String
)
