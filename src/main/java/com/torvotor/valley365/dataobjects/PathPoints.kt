/*
 * Gson model pairing a pathPoints string with an untyped list whose elements come back as Gson's
 * default types.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class PathPoints(
    @SerializedName("pathPoints")
    val pathPoints: String,
    @SerializedName("pathpointsArray")
    val pathpointsArray: ArrayList<Any>
)
