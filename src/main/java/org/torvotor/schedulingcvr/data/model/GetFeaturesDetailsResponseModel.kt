/*
 * Response body of getFeatures: a feature list that may be null, plus an error object.
 */
package org.torvotor.schedulingcvr.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class GetFeaturesDetailsResponseModel(
    @SerializedName("availableFeatures")
    val availableFeatures: ArrayList<GetFeaturesDetailsModel>?,
    @SerializedName("errorObj")
    val errorObj: ErrorModel,

    )
