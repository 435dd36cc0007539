/*
 * One feature entry from getFeatures. All fields have defaults, so Gson can use the no-arg
 * constructor; a missing `isCurrentlySubscribed` then reads as true. The status id is mutable.
 */
package org.torvotor.schedulingcvr.data.model

import com.google.gson.annotations.SerializedName

data class GetFeaturesDetailsModel(
    @field:SerializedName("userEngagementId") val userEngagementId: Int? = null,
    @field:SerializedName("featureId") val featureId: Int? = null,
    @field:SerializedName("featureName") val featureName: String? = null,
    @field:SerializedName("userEngagementStatusId") var userEngagementStatusId: Int? = null,
    @field:SerializedName("userEngagementStatusName") val userEngagementStatusName: String? = null,
    @field:SerializedName("isCurrentlySubscribed") val isCurrentlySubscribed: Boolean? = true
)
