/*
 * Wraps the carriers JSON array, which is nullable, so a missing key yields null.
 */
package org.torvotor.alerts.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class CarriersByUserResponse(
    @SerializedName("carriers") val carriers: ArrayList<CarriersByUserModel>?
)
