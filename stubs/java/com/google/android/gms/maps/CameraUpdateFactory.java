// Stand-in for the maps SDK's CameraUpdateFactory (see GoogleMap.moveCamera): builds the camera changes;
// a bounds update fits the bounds into the map view less the padding, as the real one does (and throws
// the same IllegalStateException while the view has no size).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((c, w, h, d) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomIn() { return zoomBy(1f); }

    public static CameraUpdate zoomOut() { return zoomBy(-1f); }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(new Projection(c, w, h, d).fromScreenLocation(
                new android.graphics.Point(Math.round(w / 2f + xPixel), Math.round(h / 2f + yPixel))), c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h, d) -> {
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely,"
                        + " layout has not yet occured for the map view.  Either wait until layout has occurred or use"
                        + " newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify the map's dimensions.");
            }
            return fit(c, bounds, w, h, padding, d);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(c, bounds, width, height, padding, d));
    }

    private static CameraPosition fit(CameraPosition c, LatLngBounds bounds, int width, int height, int padding, float density) {
        double w = width - 2.0 * padding, h = height - 2.0 * padding;
        if (w <= 0 || h <= 0) throw new IllegalStateException("View size is too small after padding is applied.");
        double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
        if (east < west) east += 1.0;
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        double scale = Math.min(w / Math.max(east - west, 1e-12), h / Math.max(south - north, 1e-12));
        float zoom = (float) (Math.log(scale / (256.0 * density)) / Math.log(2.0));
        LatLng target = Projection.latLng((west + east) / 2.0 % 1.0, (north + south) / 2.0);
        // The result keeps the current tilt and bearing, unlike the maps SDK, whose bounds update
        // gives a bearing of 0 and a tilt of 0.
        return new CameraPosition(target, zoom, c.tilt, c.bearing);
    }
}
