/*
 * Gson-mapped holder for the isForceLogout flag, which defaults to false.
 */
package com.torvotor.valley365.forceupdate.domain

import com.google.gson.annotations.SerializedName

data class AppVersionForceLogoutModel(
    @SerializedName("isForceLogout")
    var isForceLogout: Boolean = false,
)
