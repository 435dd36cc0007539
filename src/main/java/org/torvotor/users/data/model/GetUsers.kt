/*
 * Describes one user record in a GetUsers reply, mapped from JSON keys by Gson.
 */
package org.torvotor.users.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each field is a nullable String, so any absent key reads as null. lastLogin is the only var and
 * can be reassigned after parsing.
 */
data class GetUsers (

    @SerializedName("user_id")
    val userId: String? = null,

    @SerializedName("username")
    val userName: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("last_login")
    var lastLogin: String? = null,

    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("last_name")
    val lastName: String? = null,

    @SerializedName("dealer_id")
    val dealerId: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("lock_reason")
    val lockReason: String? = null
) {
}
