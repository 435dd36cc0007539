/*
 * Holds latitude and longitude bounds, two size values and a latitude-to-longitude ratio, read by
 * Gson from snake_case keys; every field is a mutable Float, so callers can change values after
 * parsing.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class LatLongMinMaxValues(
    @SerializedName("lat_min_value")
    var lat_min_value: Float,
    @SerializedName("lat_max_value")
    var lat_max_value: Float,
    @SerializedName("long_min_value")
    var long_min_value: Float,
    @SerializedName("long_max_value")
    var long_max_value: Float,
    @SerializedName("lat_value_size")
    var lat_value_size: Float,
    @SerializedName("long_value_size")
    var long_value_size: Float,
    @SerializedName("lat_long_ratio")
    var lat_long_ratio: Float
)
