/*
 * Reply to upsertSchedulingStatus. Every field may be null; only `isInserted` has a non-null
 * default, false.
 */
package org.torvotor.schedulingcvr.data.model

import com.google.gson.annotations.SerializedName

data class UpsertSchedulingStatus(
    @field:SerializedName("status") val status: String? = null,
    @field:SerializedName("userEngagementId") val userEngagementId: Int? = null,
    @field:SerializedName("errorObj") val errorObj: ErrorModel? = null,
    @field:SerializedName("isInserted") val isInserted :Boolean? = false
)
