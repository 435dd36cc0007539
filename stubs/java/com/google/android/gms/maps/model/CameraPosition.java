// Stand-in for the maps SDK's CameraPosition (see com.google.android.gms.maps.MapView): where the camera
// looks (target), its zoom, tilt and bearing.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * The maps SDK also rejects a tilt outside 0 to 90 degrees and brings the bearing into the
     * range [0, 360). This stub keeps tilt and bearing exactly as given, so a bearing of -90 stays
     * -90 instead of becoming 270.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) throw new NullPointerException("camera target must not be null.");
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) { return new CameraPosition(target, zoom, 0f, 0f); }

    public static Builder builder() { return new Builder(); }

    public static Builder builder(CameraPosition camera) { return new Builder(camera); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition c = (CameraPosition) o;
        return target.equals(c.target) && zoom == c.zoom && tilt == c.tilt && bearing == c.bearing;
    }

    @Override public int hashCode() { return java.util.Arrays.hashCode(new Object[]{target, zoom, tilt, bearing}); }

    @Override public String toString() { return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}"; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(target, flags);
        dest.writeFloat(zoom);
        dest.writeFloat(tilt);
        dest.writeFloat(bearing);
    }

    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        @Override public CameraPosition createFromParcel(Parcel in) {
            return new CameraPosition(in.readParcelable(LatLng.class.getClassLoader()), in.readFloat(), in.readFloat(), in.readFloat());
        }
        @Override public CameraPosition[] newArray(int size) { return new CameraPosition[size]; }
    };

    public static final class Builder {
        private LatLng target;
        private float zoom, tilt, bearing;

        public Builder() {}

        public Builder(CameraPosition previous) {
            target = previous.target;
            zoom = previous.zoom;
            tilt = previous.tilt;
            bearing = previous.bearing;
        }

        public Builder target(LatLng location) { target = location; return this; }
        public Builder zoom(float zoom) { this.zoom = zoom; return this; }
        public Builder tilt(float tilt) { this.tilt = tilt; return this; }
        public Builder bearing(float bearing) { this.bearing = bearing; return this; }
        public CameraPosition build() { return new CameraPosition(target, zoom, tilt, bearing); }
    }
}
