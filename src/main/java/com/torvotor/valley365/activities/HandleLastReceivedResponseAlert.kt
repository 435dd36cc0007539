/*
 * Shows the network error alert over the given tabbed navigation activity.
 */
package com.torvotor.valley365.activities

import com.torvotor.valley365.utilities.Utils

class HandleLastReceivedResponseAlert internal constructor(private val activity: TabbedNavigationActivity) {
    fun run() {
        Utils.showNetworkErrorAlert(activity)
    }
}
