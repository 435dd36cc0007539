/*
 * Holds the alignment fault record and the per-tower data that Gson maps from "fault" and
 * "towers".
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class AlignmentStatusData(
    @SerializedName("fault")
    var alignmentFaultInfo: FaultData?,
    @SerializedName("towers")
    val alignmentTowerData: ArrayList<AlignmentTowerData>)
