/*
 * Holds one drive's JSON record; the "runtime" key maps to runTime, and every field is a non-null
 * string.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class DriveData(
    @SerializedName("driveNumber")
    val driveNumber: String,
    @SerializedName("runtime")
    val runTime: String,
    @SerializedName("vfd")
    val vfd: String,
    @SerializedName("warning")
    val warning: String
)
