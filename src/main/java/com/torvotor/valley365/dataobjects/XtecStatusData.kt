/*
 * Bundles a FaultData with the per-tower XtecTowerData list, both read by Gson.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class XtecStatusData(
    @SerializedName("fault")
    var xtecFaultInfo: FaultData,

    @SerializedName("towers")
    val xtecTowerData: ArrayList<XtecTowerData>
)
