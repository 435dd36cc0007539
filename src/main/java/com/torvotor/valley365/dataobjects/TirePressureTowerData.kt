/*
 * Gson-mapped tower entry; the JSON "tireNumber" array is deserialized into the TireData list, not
 * into a number.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class TirePressureTowerData(
        @SerializedName("towerNumber") val towerNumber: String,
        @SerializedName("tireNumber") val tireData: ArrayList<TireData>
)
