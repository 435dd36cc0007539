// Stand-in for the maps SDK's GoogleMap (see MapView): no tiles are drawn, but the map keeps what is added
// to it (markers, polygons, polylines, ground overlays), its camera (moved or animated at once, camera
// listeners called on the main looper as the real map does), map type, UI settings and listeners. A tap on
// the MapView reaches the marker under the finger, else a clickable ground overlay or polygon there, else
// the map-click listener; a drag pans the camera when scroll gestures are on.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2.0f, MAX_ZOOM = 21.0f;

    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnInfoWindowLongClickListener { void onInfoWindowLongClick(Marker marker); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
    public interface OnGroundOverlayClickListener { void onGroundOverlayClick(GroundOverlay groundOverlay); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<GroundOverlay> groundOverlays = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL, nextId;
    private boolean myLocationEnabled;

    private OnMapClickListener onMapClick;
    private OnMapLongClickListener onMapLongClick;
    private OnMarkerClickListener onMarkerClick;
    private OnMarkerDragListener onMarkerDrag;
    private OnInfoWindowClickListener onInfoWindowClick;
    private OnInfoWindowLongClickListener onInfoWindowLongClick;
    private InfoWindowAdapter infoWindowAdapter;
    private OnGroundOverlayClickListener onGroundOverlayClick;
    private OnPolygonClickListener onPolygonClick;
    private OnPolylineClickListener onPolylineClick;
    private OnCameraMoveStartedListener onCameraMoveStarted;
    private OnCameraMoveListener onCameraMove;
    private OnCameraIdleListener onCameraIdle;

    GoogleMap(MapView view) { this.view = view; }

    // ---- what the map keeps ----

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers, "m" + nextId++);
        markers.add(m);
        return m;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon p = new Polygon(options, polygons, "pg" + nextId++);
        polygons.add(p);
        return p;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, polylines, "pl" + nextId++);
        polylines.add(p);
        return p;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay g = new GroundOverlay(options, groundOverlays, "go" + nextId++);
        groundOverlays.add(g);
        return g;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        groundOverlays.clear();
    }

    /** What is on the map now (the stand-in's view of it, for whoever wants to look). */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<GroundOverlay> getGroundOverlays() { return new ArrayList<>(groundOverlays); }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public UiSettings getUiSettings() { return uiSettings; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * Only stores the flag: no location layer is shown and no permission is checked, unlike the
     * real map, which throws a SecurityException when location permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    /**
     * Both limits are fixed here, whereas the real map's minimum and maximum zoom depend on the
     * map type and, for the maximum, on the camera's location.
     */
    public float getMinZoomLevel() { return MIN_ZOOM; }
    public float getMaxZoomLevel() { return MAX_ZOOM; }

    // ---- camera ----

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() { return new Projection(camera, view.getWidth(), view.getHeight(), density()); }

    private float density() { return view.getResources().getDisplayMetrics().density; }

    /**
     * No main-thread check is made and the camera changes at once on the calling thread, unlike
     * the real map, which throws an IllegalStateException when called off the main thread.
     */
    public void moveCamera(CameraUpdate update) { move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null); }

    /**
     * Jumps at once, as moveCamera does, with no frames in between, so onCameraMove fires a single
     * time rather than repeatedly during an animation; the duration of the overload below is
     * ignored.
     */
    public void animateCamera(CameraUpdate update) { move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null); }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /**
     * Does nothing, since each move is already finished; a callback whose onFinish is still queued
     * on the main looper gets it, not onCancel as on the real map.
     */
    public void stopAnimation() {}

    private void move(CameraUpdate update, int reason, CancelableCallback callback) {
        setCamera(update.change.apply(camera, view.getWidth(), view.getHeight(), density()));
        main.post(() -> {
            if (onCameraMoveStarted != null) onCameraMoveStarted.onCameraMoveStarted(reason);
            if (onCameraMove != null) onCameraMove.onCameraMove();
            if (callback != null) callback.onFinish();
            if (onCameraIdle != null) onCameraIdle.onCameraIdle();
        });
    }

    private void setCamera(CameraPosition c) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom));
        camera = new CameraPosition(c.target, zoom, c.tilt, c.bearing);
    }

    // ---- listeners ----

    public void setOnMapClickListener(OnMapClickListener l) { onMapClick = l; }
    /**
     * This setter, the marker-drag, info-window-click, info-window-long-click and polyline-click
     * setters, and setInfoWindowAdapter only store what they get: no touch in this stub ever calls
     * them, unlike the real map.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener l) { onMapLongClick = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClick = l; }
    public void setOnMarkerDragListener(OnMarkerDragListener l) { onMarkerDrag = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { onInfoWindowClick = l; }
    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener l) { onInfoWindowLongClick = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener l) { onGroundOverlayClick = l; }
    public void setOnPolygonClickListener(OnPolygonClickListener l) { onPolygonClick = l; }
    public void setOnPolylineClickListener(OnPolylineClickListener l) { onPolylineClick = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { onCameraMoveStarted = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { onCameraMove = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { onCameraIdle = l; }

    /** Called once, after the map has been "rendered" (here: on the main looper, once the view has a size). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) view.post(callback::onMapLoaded);
    }

    // ---- touches from the MapView ----

    /** A drag started on the view: the camera follows the finger if scroll gestures are on. */
    boolean dragStart() {
        if (!uiSettings.isScrollGesturesEnabled()) return false;
        if (onCameraMoveStarted != null) onCameraMoveStarted.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        return true;
    }

    void dragBy(float dx, float dy) {
        Projection p = getProjection();
        LatLng target = p.fromScreenLocation(new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
        if (onCameraMove != null) onCameraMove.onCameraMove();
    }

    void dragEnd() {
        if (onCameraIdle != null) onCameraIdle.onCameraIdle();
    }

    /** A tap at view pixel (x, y). */
    void tap(float x, float y) {
        Projection p = getProjection();
        Marker hit = markerAt(p, x, y);
        if (hit != null) {
            if (onMarkerClick == null || !onMarkerClick.onMarkerClick(hit)) {
                // The real map's default: show the info window and centre the marker.
                hit.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            }
            return;
        }
        for (Marker m : markers) m.hideInfoWindow();
        LatLng point = p.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
        if (onGroundOverlayClick != null) {
            GroundOverlay top = null;
            for (GroundOverlay g : groundOverlays) {
                if (g.isVisible() && g.isClickable() && g.getBounds().contains(point) && (top == null || g.getZIndex() >= top.getZIndex())) top = g;
            }
            if (top != null) {
                onGroundOverlayClick.onGroundOverlayClick(top);
                return;
            }
        }
        if (onPolygonClick != null) {
            Polygon top = null;
            for (Polygon g : polygons) {
                if (g.isVisible() && g.isClickable() && g.contains(point) && (top == null || g.getZIndex() >= top.getZIndex())) top = g;
            }
            if (top != null) {
                onPolygonClick.onPolygonClick(top);
                return;
            }
        }
        if (onMapClick != null) onMapClick.onMapClick(point);
    }

    /** The topmost visible marker whose icon (by its size and anchor) covers the point; 24 x 40 dp when the size is not known. */
    private Marker markerAt(Projection p, float x, float y) {
        Marker top = null;
        float d = density();
        for (Marker m : markers) {
            if (!m.isVisible()) continue;
            int[] size = m.iconSize();
            float w = size != null ? size[0] : 24 * d, h = size != null ? size[1] : 40 * d;
            Point s = p.toScreenLocation(m.getPosition());
            float left = s.x - m.getAnchorU() * w, t = s.y - m.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= t && y <= t + h && (top == null || m.getZIndex() >= top.getZIndex())) top = m;
        }
        return top;
    }
}
