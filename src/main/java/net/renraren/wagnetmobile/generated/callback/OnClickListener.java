/*
 * Adapts a view click into a call on a shared Listener, tagged with the sourceId fixed at
 * construction, so one Listener can tell several clickable views apart.
 */
package net.renraren.wagnetmobile.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener mListener, int mSourceId) {
            this.mListener = mListener;
            this.mSourceId = mSourceId;
        }
    @Override
    public void onClick(android.view.View view) {
        // The Embrace SDK click hook runs first on every click, and the Listener is called after
        // it.
        io.embrace.android.embracesdk.ViewSwazzledHooks.OnClickListener._preOnClick(this,view);
                this.mListener._internalCallbackOnClick(this.mSourceId ,view);
        }
    public interface Listener {
            void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
        }
}
