/*
 * Turns remote config results into update entities and picks an alert code by comparing dotted
 * version strings. fetch hands FirebaseRemoteConfigService a callback, casts the result to
 * AppVersionUpdateModel, maps it through toEntity and passes only non-null entities to the
 * caller's callback. shouldShowAlert ranks the installed version against the min and max bounds
 * using compareVersion.
 */
package com.torvotor.valley365.forceupdate.domain

import android.content.Context
import com.torvotor.valley365.forceupdate.data.AppVersionUpdateEntity
import com.torvotor.valley365.forceupdate.data.FirebaseRemoteConfigService
import com.torvotor.valley365.forceupdate.utilities.Utils

class AppUpdateDataSource {

    fun fetch(context: Context?, remoteConfigData: RemoteConfigData) {
        FirebaseRemoteConfigService().fetchRemoteConfigData(context, object: RemoteConfigData {
            override fun fetchData(any: Any) {
                // The cast throws ClassCastException if the service delivers anything other than
                // an AppVersionUpdateModel.
                val appVersionUpdateModel = any as AppVersionUpdateModel
                val entity = getAppVersionUpdateEntity(appVersionUpdateModel)
                // With no forceUpdate section, toEntity returns null and the caller's callback is
                // never invoked.
                if (entity != null) {
                    remoteConfigData.fetchData(entity)
                }
            }
        })
    }

    fun getAppVersionUpdateEntity(appVersionUpdateModel: AppVersionUpdateModel): AppVersionUpdateEntity? {
        return appVersionUpdateModel.toEntity()
    }

    private fun AppVersionUpdateModel.toEntity(): AppVersionUpdateEntity? {
        return appVersionForceUpdate?.let {
            AppVersionUpdateEntity(
                appVersionForceUpdate = it
            )
        }
    }

    // Returns 2 when the current version is in [min, max), 0 when it is below min,
    // 1 when a force logout is requested, otherwise -1.
    fun shouldShowAlert(
        context: Context?,
        minAppVersion: String,
        maxAppVersion: String,
        isForceLogoutAlert: Boolean,
        isFromLogin: Boolean
    ): Int {
        val currentAppVersion = Utils.getAppVersion(context)

        return when {
            // Example: current 2.3, min 2.1, max 3.0 gives compareVersion results 1 and -1, so the
            // result is 2.
            compareVersion(currentAppVersion, minAppVersion) >= 0
                    && compareVersion(currentAppVersion, maxAppVersion) < 0 ->
                2

            compareVersion(currentAppVersion, maxAppVersion) < 0 ->
                0

            isForceLogoutAlert ->
                1

            else -> -1
        }
    }

    private fun compareVersion(curVersion: String, updateVersion: String): Int {
        // Each dot-separated part must parse as an Int, otherwise toInt throws
        // NumberFormatException.
        val v1Array = curVersion.split(".").map { it.toInt() }
        val v2Array = updateVersion.split(".").map { it.toInt() }

        var index = 0
        val maxLength = maxOf(v1Array.size, v2Array.size)

        while (index < maxLength) {
            // Missing parts count as 0, so 1.2 equals 1.2.0, while 1.10 ranks above 1.9.
            val v1 = v1Array.getOrElse(index) { 0 }
            val v2 = v2Array.getOrElse(index) { 0 }

            if (v1 != v2) {
                return if (v1 > v2) 1 else -1
            }
            index++
        }

        return 0
    }

}
