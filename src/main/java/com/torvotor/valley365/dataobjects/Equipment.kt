/*
 * Holds one equipment record, each property bound by Gson to the JSON key named in its annotation,
 * with its fields list carried as nested Fields objects.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class Equipment(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("typeId") val typeId: Int,
    @SerializedName("type") val type: String,
    @SerializedName("fields") val fields: List<Fields>,
    @SerializedName("farmName") val farmName: String,
    @SerializedName("schedulingUsername") val schedulingUsername: String,
    @SerializedName("equipmentTypeId") val equipmentTypeId: Int,
    @SerializedName("equipmentName") val equipmentName: String,
)
