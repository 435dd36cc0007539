// Stand-in for the maps SDK's Polyline (see com.google.android.gms.maps.GoogleMap): kept by the map until
// remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<? super Polyline> owner;
    private final String id;
    private List<LatLng> points;
    private float width, zIndex;
    private int color;
    private boolean visible, geodesic, clickable;
    private Object tag;

    /** Made by GoogleMap.addPolyline; owner is the map's list of polylines. */
    public Polyline(PolylineOptions o, List<? super Polyline> owner, String id) {
        this.owner = owner;
        this.id = id;
        points = new ArrayList<>(o.getPoints());
        width = o.getWidth();
        zIndex = o.getZIndex();
        color = o.getColor();
        visible = o.isVisible();
        geodesic = o.isGeodesic();
        clickable = o.isClickable();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isGeodesic() { return geodesic; }
    public void setGeodesic(boolean geodesic) { this.geodesic = geodesic; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    /**
     * Only takes this object out of the owner list given to the constructor, unlike the SDK's
     * remove(), which takes the line off the map it is drawn on.
     */
    public void remove() { owner.remove(this); }
}
