/*
 * Wraps a GetUsers reply: the list of users, a record count and gen_time.
 */
package org.torvotor.users.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class GetUsersResponseModel (

    @SerializedName("users")
    val users: ArrayList<GetUsers>,

    @SerializedName("record_count")
    val recordCount: Int = 0,

    @SerializedName("gen_time")
    val genTime: Double? = null
) {

}
