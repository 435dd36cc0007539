/*
 * Gson-mapped pair of min/max values and normalised coordinate strings, bound to the JSON names
 * given in @SerializedName.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class LatLongCoordinates(
        @SerializedName("latLongMinMaxValues") val latLongMinMaxValues: LatLongMinMaxValues,
        @SerializedName("normalised_coordinates") val normalised_coordinates: ArrayList<String>
)
