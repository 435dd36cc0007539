/*
 * Holds shared constants: the network timeouts and cache size that NetworkModule reads, a base
 * URL, and GO_TO_* string keys.
 */
package com.torvotor.valley365.inappmessagingfeature.utils

object Constants {
    /**
     * The timeouts are in seconds, because NetworkModule applies them with TimeUnit.SECONDS.
     */
    const val READ_TIMEOUT = 30
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, computed as an Int and then widened to Long for the
     * OkHttp Cache size.
     */
    const val CACHE_SIZE_BYTES = (10 * 1024 * 1024).toLong()
    const val WRITE_TIMEOUT = 30
    const val CONNECTION_TIMEOUT = 10

    const val BASE_URL = "https://run.mocky.io/"

    const val GO_TO_HOME = "GoToHome"
    const val GO_TO_INSIGHTS = "GoToInsights"
    const val GO_TO_ACCOUNT = "GoToAccount"

    const val GO_TO_MAPVIEW = "GoToMapView"
    const val GO_TO_GRIDVIEW = "GoToGridView"
    const val GO_TO_BILLING = "GoToBilling"
    const val GO_TO_SUPPORT = "GoToSupport"
    const val GO_TO_BROWSER = "GoToBrowser"
    const val GO_TO_SETTINGS = "GoToSettings"
    const val GO_TO_ALERTS = "GoToAlerts"
    const val GO_TO_MC = "GoToMC"
    const val GO_TO_FP = "GoToFP"
    const val GO_TO_OA = "GoToOA"
    const val GO_TO_CU = "GoToCU"
}
