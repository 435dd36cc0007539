/*
 * Ties a tower number to the DriveData list Gson reads from drive_num.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class XtecTowerData(

    @SerializedName("towerNumber")
    val towerNumber: String,

    @SerializedName("drive_num")
    val driveData: ArrayList<DriveData>
)
