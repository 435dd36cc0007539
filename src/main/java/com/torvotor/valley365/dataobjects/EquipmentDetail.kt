/*
 * Holds an equipment record whose underscored JSON keys, such as equipment_ID, Gson maps onto
 * camel-case properties.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class EquipmentDetail(
    @SerializedName("equipment_ID") val equipmentId: Int,
    @SerializedName("equipment_Name") val equipmentName: String,
    @SerializedName("equipment_Type_ID") val equipmentTypeId: Int,
    @SerializedName("equipment_Type") val equipmentType: String,
    @SerializedName("region_ID") val regionId: Int,
)
