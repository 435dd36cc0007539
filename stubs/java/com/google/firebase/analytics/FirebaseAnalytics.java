// Stand-in for Firebase Analytics (see com.google.firebase.ktx.Firebase): keeps the logged events and
// the user's properties in memory, where they can be read back; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParams = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;

    /**
     * Takes no Context, unlike the SDK's getInstance(Context).
     */
    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params == null ? new Bundle() : new Bundle(params));
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /**
     * This and the three readers below have no counterpart in the SDK.
     */
    public synchronized List<String> getEventNames() {
        return new ArrayList<>(eventNames);
    }

    public synchronized List<Bundle> getEventParams() {
        return new ArrayList<>(eventParams);
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }

    public synchronized String getUserId() {
        return userId;
    }
}
