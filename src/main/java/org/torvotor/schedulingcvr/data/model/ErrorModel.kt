/*
 * Gson-mapped error payload; the code and message both default to null.
 */
package org.torvotor.schedulingcvr.data.model

import com.google.gson.annotations.SerializedName

data class ErrorModel(
    @field:SerializedName("errorCode") val errorCode: Int? = null,
    @field:SerializedName("message") val message: String? = null
)
