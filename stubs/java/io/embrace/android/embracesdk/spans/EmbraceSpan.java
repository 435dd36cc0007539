// Stand-in for the Embrace SDK's span (see io.embrace.android.embracesdk.Embrace): records its own
// start and stop times.
package io.embrace.android.embracesdk.spans;

public final class EmbraceSpan {
    private final String name;
    private long startTime = -1;
    private long stopTime = -1;

    public EmbraceSpan(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean start() {
        if (startTime >= 0) return false;
        startTime = System.currentTimeMillis();
        return true;
    }

    public boolean stop() {
        if (startTime < 0 || stopTime >= 0) return false;
        stopTime = System.currentTimeMillis();
        return true;
    }

    public boolean isRecording() {
        return startTime >= 0 && stopTime < 0;
    }
}
