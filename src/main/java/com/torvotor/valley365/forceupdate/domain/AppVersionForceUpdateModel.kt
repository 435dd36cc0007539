/*
 * Gson-mapped min and max version strings plus a force-logout flag. Both versions default to "0",
 * and the class implements java.io.Serializable.
 */
package com.torvotor.valley365.forceupdate.domain

import com.google.gson.annotations.SerializedName

data class AppVersionForceUpdateModel(
    @SerializedName("minAppVersion")
    var minAppVersion: String = "0",

    @SerializedName("maxAppVersion")
    var maxAppVersion: String = "0",

    @SerializedName("isForceLogout")
    var isForceLogout: Boolean = false
) : java.io.Serializable
