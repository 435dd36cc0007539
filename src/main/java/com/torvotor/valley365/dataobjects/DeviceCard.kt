/*
 * Wraps the "farms" JSON array as a reassignable list of Farms records.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DeviceCard(
    @SerializedName("farms")
    var farms: ArrayList<Farms>
)
