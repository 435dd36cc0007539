/*
 * Gson-mapped tire status reply, pairing the "fault" block with one TirePressureTowerData per
 * "towers" element.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class TireStatusData(
        @SerializedName("fault") var tireStatusFaultInfo: FaultData,
        @SerializedName("towers") val tireStatusTowersData: ArrayList<TirePressureTowerData>
)
