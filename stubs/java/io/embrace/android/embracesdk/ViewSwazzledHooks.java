// Stand-in for the Embrace SDK's view instrumentation hooks (see io.embrace.android.embracesdk.Embrace):
// the calls that the SDK's bytecode rewriting leaves in click listeners. It counts the taps it is told of.
package io.embrace.android.embracesdk;

import android.view.View;

public final class ViewSwazzledHooks {
    private static int taps;

    private ViewSwazzledHooks() {
    }

    public static synchronized int getTapCount() {
        return taps;
    }

    public static final class OnClickListener {
        private OnClickListener() {
        }

        public static void _preOnClick(android.view.View.OnClickListener listener, View view) {
            synchronized (ViewSwazzledHooks.class) {
                taps++;
            }
        }
    }

    public static final class OnLongClickListener {
        private OnLongClickListener() {
        }

        public static void _preOnLongClick(android.view.View.OnLongClickListener listener, View view) {
            synchronized (ViewSwazzledHooks.class) {
                taps++;
            }
        }
    }
}
