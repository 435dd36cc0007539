/*
 * Passes a received response straight to the activity's last-response handler.
 */
package com.torvotor.valley365.activities

class StateJobResponseHandler internal constructor(private val activity: TabbedNavigationActivity) {

    fun run(response: Any?) {
        activity.handleLastReceivedResponse(response)
    }
}
