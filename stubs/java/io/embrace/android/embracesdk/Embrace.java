// Stand-in for the Embrace SDK (io.embrace:embrace-android-sdk, not served by Maven Central): a
// telemetry service that cannot be had here. It keeps what the app reports (moments, spans, user
// identity) in memory so that it can be read back; nothing is sent anywhere.
package io.embrace.android.embracesdk;

import android.content.Context;

import io.embrace.android.embracesdk.spans.EmbraceSpan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Embrace {
    private static final Embrace INSTANCE = new Embrace();

    private boolean started;
    private String username;
    private String userIdentifier;
    private final List<String> personas = new ArrayList<>();
    private final Map<String, Long> openMoments = new LinkedHashMap<>();
    private final List<String> endedMoments = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public static Embrace getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores both arguments and only sets the flag that createSpan checks, unlike the SDK, whose
     * start uses the context to set itself up.
     */
    public synchronized void start(Context context, boolean isDevMode) {
        started = true;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void addUserPersona(String persona) {
        if (!personas.contains(persona)) personas.add(persona);
    }

    public synchronized void setUserIdentifier(String userId) {
        userIdentifier = userId;
    }

    public synchronized void setUsername(String name) {
        username = name;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized String getUserIdentifier() {
        return userIdentifier;
    }

    public synchronized void startMoment(String name) {
        openMoments.put(name, System.currentTimeMillis());
    }

    public synchronized void endMoment(String name) {
        if (openMoments.remove(name) != null) endedMoments.add(name);
    }

    public synchronized List<String> getEndedMoments() {
        return new ArrayList<>(endedMoments);
    }

    public synchronized void logError(String message) {
        errors.add(message);
    }

    public synchronized List<String> getErrors() {
        return new ArrayList<>(errors);
    }

    public EmbraceSpan createSpan(String name) {
        return started ? new EmbraceSpan(name) : null;
    }
}
