/*
 * Holds one carrier's id and name as Gson reads them from JSON.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

data class CarriersByUserModel (
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String)
