/*
 * The response body for user creation, where Gson maps the gen_time, customer_id and dealer_id
 * JSON keys onto these nullable fields.
 */
package com.torvotor.valley365.accountmodule.data.model

import com.google.gson.annotations.SerializedName

data class CreateUserSuccessResponse(@SerializedName("gen_time") val genTime: Double? = null,
                                     @SerializedName("customer_id") val customerId: String? = null,
                                     @SerializedName("dealer_id") val dealerId: String? = null)
