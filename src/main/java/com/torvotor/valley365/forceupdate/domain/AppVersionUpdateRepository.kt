/*
 * Binds a Context to AppUpdateDataSource so callers can fetch the remote config entity and get the
 * alert code without supplying a context. Both methods delegate directly and forward every
 * argument unchanged.
 */
package com.torvotor.valley365.forceupdate.domain

import android.content.Context

class AppVersionUpdateRepository(
    private val context: Context?,
    private val appUpdateDataSource: AppUpdateDataSource
) {

    fun fetchRemoteConfigEntity(remoteConfigData: RemoteConfigData) {
        appUpdateDataSource.fetch(context, remoteConfigData)
    }

    fun shouldShowAlert(
        minAppVersion: String,
        maxAppVersion: String,
        isForceLogoutAlert: Boolean,
        isFromLogin: Boolean
    ): Int {
        return appUpdateDataSource.shouldShowAlert(
            context,
            minAppVersion,
            maxAppVersion,
            isForceLogoutAlert,
            isFromLogin
        )
    }

}
