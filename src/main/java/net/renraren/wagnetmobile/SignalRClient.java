/*
 * Wraps one SignalR hub connection, built from a hub URI and a fixed access token, and forwards
 * the hub's ReceiveReadings and ReceiveCommandStatus messages to a replaceable callback.
 * startConnection registers both handlers and then, only while the hub is DISCONNECTED, starts it
 * on the RxJava io scheduler. isConnected turns true when that start completes. stopConnection
 * stops the hub, clears the flag and disposes the start subscription.
 */
package net.renraren.wagnetmobile;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.torvotor.valley365.listners.SignalRClientCallback;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SignalRClient {
    private final HubConnection hubConnection;
    /**
     * Read when each message arrives, so a callback set after the handlers are registered still
     * receives messages; while null, messages are dropped.
     */
    private SignalRClientCallback callback;
    private Disposable connectionDisposable;
    /**
     * Volatile because the start-completion lambda writes it on an io scheduler thread while
     * callers read it on their own thread.
     */
    private volatile boolean isConnected = false;

    public void setCallback(SignalRClientCallback callback) {
        this.callback = callback;
    }

    public SignalRClient(String signalrHubUri, String token){
        // Single.defer builds a fresh Single for each token request, but every one emits the same
        // token captured here, so this instance never changes its token.
        hubConnection = HubConnectionBuilder.create(signalrHubUri)
                .withAccessTokenProvider(Single.defer(() -> {
                    // Supply the access token given at construction
                    return Single.just(token);
                }))
                .build();
    }

    public void startConnection() {
        try {
            if (shouldStartConnection()) {
                registerForReceiveReadings();
                registerForReceiveCommandStatus();

                // Start is asynchronous, so this method returns before the hub is connected; the
                // Disposable is kept so stopConnection can cancel the subscription.
                connectionDisposable = hubConnection.start()
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> isConnected = true,
                                error -> {
                                }
                        );
            }
        } catch (Exception ignored){
        }
    }

    private boolean shouldStartConnection() {
        // Keeps start from being called again on a hub that is already connecting, connected or
        // reconnecting.
        return hubConnection != null && hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED;
    }

    public void stopConnection() {
        // Stop acts whenever not DISCONNECTED. When DISCONNECTED neither the stop nor the dispose
        // happens, and isConnected keeps its value.
        if (hubConnection != null && hubConnection.getConnectionState() != HubConnectionState.DISCONNECTED) {
            hubConnection.stop();
            isConnected = false;

            if (connectionDisposable != null && !connectionDisposable.isDisposed()) {
                connectionDisposable.dispose();
            }
        }
    }


    public boolean isConnected() {
        return isConnected;
    }

    public void registerForReceiveReadings(){
        try{
           // Removing the target first leaves exactly one handler even when registration runs
           // repeatedly, as it does from both startConnection and the manager; otherwise each
           // message would reach the callback once per registration.
           hubConnection.remove("ReceiveReadings");
           // The payload is deserialized as a plain Object and passed to the callback unchanged.
           hubConnection.on("ReceiveReadings", (messageFromHub) -> {
                        if (callback != null) {
                            callback.onReceiveReadings(messageFromHub);
                        }
                    }
                    , Object.class);
        } catch (Exception ignored){
        }
    }

    public void registerForReceiveCommandStatus(){
        try {
            hubConnection.remove("ReceiveCommandStatus");
            hubConnection.on("ReceiveCommandStatus", (messageFromHub) -> {
                        if (callback != null) {
                            callback.onReceiveCommandStatus(messageFromHub);
                        }
                    }
                    , Object.class);
        } catch (Exception ignored){
        }
    }
}
