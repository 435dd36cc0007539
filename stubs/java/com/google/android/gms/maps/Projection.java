// Stand-in for the maps SDK's Projection (see GoogleMap.getProjection): a snapshot of the camera over the
// map view, in Web Mercator with 256 dp tiles, no tilt or bearing; screen points are view pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double worldPx;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldPx = worldSize(camera.zoom, density);
    }

    static double worldSize(float zoom, float density) { return 256.0 * density * Math.pow(2.0, zoom); }

    /** Mercator x in [0, 1) of a longitude. */
    static double x(double lng) { return (lng + 180.0) / 360.0; }

    /** Mercator y in [0, 1] of a latitude (0 at the north edge). */
    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        double dy = y(location.latitude) - y(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * worldPx), (int) Math.round(height / 2.0 + dy * worldPx));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = x(camera.target.longitude) + (point.x - width / 2.0) / worldPx;
        double y = y(camera.target.latitude) + (point.y - height / 2.0) / worldPx;
        return latLng(x, Math.max(0, Math.min(1, y)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = width >= worldPx
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180.0), new LatLng(farRight.latitude, 179.999999))
                : new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
