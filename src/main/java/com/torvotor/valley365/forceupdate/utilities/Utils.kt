package com.torvotor.valley365.forceupdate.utilities

import android.content.Context
import android.content.pm.PackageManager

object Utils {
    /**
     * The installed version name (e.g. "5.2.1"), which the update rules compare with the remote
     * minimum and maximum versions; "" without a context or when the package is not found.
     */
    fun getAppVersion(context: Context?): String {
        if (context == null) return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
