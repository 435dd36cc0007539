/*
 * Gson-mapped status reply that pairs the "fault" object with the list parsed from "towers".
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class WPStatusData(
        @SerializedName("fault") var wpsFaultInfo: FaultData,
        @SerializedName("towers") val wpTowerData: ArrayList<WPTowerData>
)
