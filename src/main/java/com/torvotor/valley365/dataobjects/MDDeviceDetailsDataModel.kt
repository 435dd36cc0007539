/*
 * Gson model for a device's detail payload: the tower counts arrive as Strings, and four nested
 * status objects map from keys such as "alignment_Status", whose mixed casing must match exactly.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class MDDeviceDetailsDataModel(
    @SerializedName("total_towers")
    val totalTowers: String,
    @SerializedName("towers")
    val towers: String,
    @SerializedName("alignment_Status")
    var alignmentStatusData: AlignmentStatusData,
    @SerializedName("tire_Status")
    var tireStatusData: TireStatusData,
    @SerializedName("xtec_Status")
    var xtecStatusData: XtecStatusData,
    @SerializedName("wp_Status")
    var wpStatusData: WPStatusData
)
