package com.torvotor.sisfavorite.data.model

import com.google.gson.annotations.SerializedName

/**
 * Result of saving or deleting a favourite SIS angle. Callers only test that a body came back.
 */
data class SISFavoriteResponseModel(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null
)
