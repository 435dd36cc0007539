/*
 * Answers one connectivity question from the system ConnectivityManager on each call, keeping only
 * the Context it was built with.
 */
package com.torvotor.valley365.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device currently has a connected network. */
public class NetworkUtils {

    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public boolean isNetworkOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No service, no active network or a network that is not connected all count as offline.
        return info != null && info.isConnected();
    }
}
