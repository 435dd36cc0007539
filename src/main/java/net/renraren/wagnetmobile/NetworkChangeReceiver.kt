package net.renraren.wagnetmobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils

/**
 * Registered by the config screens for CONNECTIVITY_ACTION: when the connection is lost, the
 * network error alert shows on the screen that registered it.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!NetworkUtils(context).isNetworkOnline) {
            Utils.showNetworkErrorAlert(context)
        }
    }
}
