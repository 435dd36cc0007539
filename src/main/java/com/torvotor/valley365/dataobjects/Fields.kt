/*
 * Gson-mapped description of one field: its id and name, its ForeCast entries, coordinates kept as
 * strings, display color as both an int and a hex string, and its center latitude and longitude.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

/**
 * Each property name matches its JSON key, so renaming a property keeps the mapping intact.
 */
data class Fields(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("foreCast") val foreCast: List<ForeCast>,
    @SerializedName("latLongCoordinates") val latLongCoordinates: String,
    @SerializedName("xyCoordinates") val xyCoordinates: String,
    @SerializedName("color") val color: Int,
    @SerializedName("colorHexCode") val colorHexCode: String,
    @SerializedName("fieldCenterLatitude") val fieldCenterLatitude: Double,
    @SerializedName("fieldCenterLongitude") val fieldCenterLongitude: Double
)
