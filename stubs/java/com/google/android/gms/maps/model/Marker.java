// Stand-in for the maps SDK's Marker (see com.google.android.gms.maps.GoogleMap): a marker the map keeps
// in its list until remove(); the info window is only a flag, nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<? super Marker> owner;
    private final String id;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, zIndex, alpha, rotation;
    private boolean visible, draggable, flat, infoWindowShown;
    private Object tag;

    /** Made by GoogleMap.addMarker; owner is the map's list of markers. */
    public Marker(MarkerOptions o, List<? super Marker> owner, String id) {
        this.owner = owner;
        this.id = id;
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
        icon = o.getIcon();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        zIndex = o.getZIndex();
        alpha = o.getAlpha();
        rotation = o.getRotation();
        visible = o.isVisible();
        draggable = o.isDraggable();
        flat = o.isFlat();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latlng;
    }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    /**
     * Both values are ignored, and the constructor does not copy the options' info window anchor
     * either. In the maps SDK they set where the info window sits relative to the icon.
     */
    public void setInfoWindowAnchor(float u, float v) {}
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void showInfoWindow() { infoWindowShown = visible; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    /** Width and height of the icon in pixels, or null when not known. */
    public int[] iconSize() { return icon == null ? null : icon.size(); }
}
