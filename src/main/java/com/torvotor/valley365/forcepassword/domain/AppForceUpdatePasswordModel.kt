/*
 * Gson target for the remote JSON. Its "security" object maps to forceUpdatePasswordModel, which
 * stays null when absent.
 */
package com.torvotor.valley365.forcepassword.domain

import com.google.gson.annotations.SerializedName

data class AppForceUpdatePasswordModel (
    @SerializedName("security") var forceUpdatePasswordModel: ForceUpdatePasswordModel? = null
)
