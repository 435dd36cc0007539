/*
 * Forwards each data-binding text change to a shared Listener. The sourceId fixed at construction
 * goes in front of the four text arguments, so one Listener can serve several bound fields and
 * tell which one changed.
 */
package net.renraren.wagnetmobile.generated.callback;

public final class OnTextChanged implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged {
    final Listener mListener;
    final int mSourceId;
    public OnTextChanged(Listener mListener, int mSourceId) {
            this.mListener = mListener;
            this.mSourceId = mSourceId;
        }
    @Override
    public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
        // The text, start, before and count values pass through in the same order they arrive.
        this.mListener._internalCallbackOnTextChanged(this.mSourceId ,s, start, before, count);
        }
    public interface Listener {
            void _internalCallbackOnTextChanged(int sourceId , java.lang.CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3);
        }
}
