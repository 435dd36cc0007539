/*
 * Thin wrapper that forwards a caller's ForceRemoteConfigData callback, together with the stored
 * Context, to AppForcePasswordDataSource.
 */
package com.torvotor.valley365.forcepassword.domain

import android.content.Context

/**
 * App Password Repository
 */
class AppForcePasswordChangeRepository(
    private val context: Context?,
    private val appUpdateDataSource: AppForcePasswordDataSource
) {
    fun fetchRemoteConfigEntity(remoteConfigData: ForceRemoteConfigData) {

        appUpdateDataSource.fetch(context, remoteConfigData)

    }
}
