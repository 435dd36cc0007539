/*
 * Top-level remote config shape that Gson fills from the forceUpdate and forcelogout keys. Either
 * section stays null when its key is missing.
 */
package com.torvotor.valley365.forceupdate.domain

import com.google.gson.annotations.SerializedName

data class AppVersionUpdateModel (
    @SerializedName(value = "forceUpdate")
    var appVersionForceUpdate: AppVersionForceUpdateModel? = null,

    @SerializedName(value = "forcelogout")
    var appVersionForceLogout: AppVersionForceLogoutModel? = null
)
