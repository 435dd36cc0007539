/*
 * Bridges the Firebase service callback to the caller's callback. The value delivered by the
 * service is cast to AppForceUpdatePasswordModel and converted to an entity. The caller is
 * notified only when the "security" section is present.
 */
package com.torvotor.valley365.forcepassword.domain

import android.content.Context
import com.torvotor.valley365.forcepassword.data.AppForcePwdChangeEntity
import com.torvotor.valley365.forcepassword.data.FirebaseRemoteConfigService

class AppForcePasswordDataSource {
    fun fetch(
        context: Context?,
        remoteConfigData: ForceRemoteConfigData
    ) {
        FirebaseRemoteConfigService().fetchRemoteConfigData(context, object : ForceRemoteConfigData {
            override fun fetchRemoteData(any: Any) {
                // The cast throws ClassCastException if the service delivers any other type. A
                // null entity means the caller's callback is silently skipped.
                getForcePwdChangeEntity(any as AppForceUpdatePasswordModel)?.let {
                    remoteConfigData.fetchRemoteData(it)
                }

            }


        })
    }

    fun getForcePwdChangeEntity(appVersionUpdateModel: AppForceUpdatePasswordModel): AppForcePwdChangeEntity? {
        return appVersionUpdateModel.toEntity()
    }

    private fun AppForceUpdatePasswordModel.toEntity(): AppForcePwdChangeEntity? {
        // Produces null whenever the nested model is missing.
        return forceUpdatePasswordModel?.let { AppForcePwdChangeEntity(it) }
    }
}
