/*
 * Holds one JSON record as Gson reads it, binding each property to the key named in its
 * SerializedName annotation, which in every case here matches the property name.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these non-null properties without calling this constructor, so a key missing from the
 * JSON leaves a String null or an Int zero despite the declared types; both date fields stay
 * unparsed strings.
 */
data class FCPlan (
    @SerializedName("forecast_And_Plan_Configuration_Id") val forecast_And_Plan_Configuration_Id :Int,
    @SerializedName("uid") val uid: Int,
    @SerializedName("scheduling_Username") val scheduling_Username: String,
    @SerializedName("integration_Device_Id") val integration_Device_Id: Int,
    @SerializedName("equipment_Name") val equipment_Name: String,
    @SerializedName("rtuid") val rtuid: String,
    @SerializedName("irrigation_Integration") val irrigation_Integration: String,
    @SerializedName("scheduling_Equipment_Id") val scheduling_Equipment_Id :Int,
    @SerializedName("scheduling_Farm_Name") val scheduling_Farm_Name: String,
    @SerializedName("scheduling_Farm_Id") val scheduling_Farm_Id: Int,
    @SerializedName("serial_Id") val serial_Id: Int,
    @SerializedName("vri_Field_Name") val vri_Field_Name: String,
    @SerializedName("vri_Field_Id") val vri_Field_Id :String,
    @SerializedName("created_By") val created_By: Int,
    @SerializedName("created_Date") val created_Date: String,
    @SerializedName("modified_By") val modified_By: Int,
    @SerializedName("modified_Date") val modified_Date: String,
    @SerializedName("is_Active") val is_Active: Int
)
