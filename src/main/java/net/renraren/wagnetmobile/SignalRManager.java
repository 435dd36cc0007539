/*
 * Process-wide singleton that owns at most one SignalRClient and forwards start, stop, callback
 * registration and connection queries to it. Until initialize has run, every other method does
 * nothing, or reports not connected. Calling initialize again stops the previous client before
 * replacing it.
 */
package net.renraren.wagnetmobile;

import com.torvotor.valley365.listners.SignalRClientCallback;

public class SignalRManager {
    private static SignalRManager instance;

    private SignalRClient signalRClient;

    private SignalRManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SignalRManager getInstance() {
        if (instance == null) {
            instance = new SignalRManager();
        }
        return instance;
    }

    public void initialize(String signalrHubUri, String token) {
        if (signalRClient != null) {
            signalRClient.stopConnection();
        }
        signalRClient = new SignalRClient(signalrHubUri, token);
    }

    public void startConnection() {
        if (signalRClient != null) {
            signalRClient.startConnection();
        }
    }

    /**
     * The callback is set before the handlers are re-registered, and each handler reads the field
     * when a message arrives, so the new callback takes effect at once.
     */
    public void registerCallbackForNotification(SignalRClientCallback callback){
        if (signalRClient != null) {
            signalRClient.setCallback(callback);
            signalRClient.registerForReceiveReadings();
            signalRClient.registerForReceiveCommandStatus();
        }
    }

    public void stopConnection() {
        if (signalRClient != null) {
            signalRClient.stopConnection();
        }
    }

    public boolean isSignalRConnectionEstablished() {
        return signalRClient != null && signalRClient.isConnected();
    }
}
