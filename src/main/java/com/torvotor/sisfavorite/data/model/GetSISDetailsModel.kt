/*
 * Gson fills these from the response, and a missing sis_values leaves getSIS null.
 */
package com.torvotor.sisfavorite.data.model

import com.google.gson.annotations.SerializedName

data class GetSISDetailsModel(@SerializedName("sis_values") var getSIS: ArrayList<Double>?,
                              @SerializedName("maxSisCount") var maxSisCount: Int)
