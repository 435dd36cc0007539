/*
 * Gson model of a farm: its id, name and equipment list, read from JSON fields of the same names.
 */
package com.torvotor.valley365.dataobjects

import com.google.gson.annotations.SerializedName

data class Farms(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("equipment")
        val equipment: List<Equipment>
)
