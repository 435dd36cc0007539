// Stand-in for the maps SDK's GroundOverlay (see com.google.android.gms.maps.GoogleMap): kept by the map
// until remove(); its bounds follow from its position, width in metres and the image's aspect.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private static final double METRES_PER_DEGREE = 111320.0;
    private final List<? super GroundOverlay> owner;
    private final String id;
    private BitmapDescriptor image;
    private LatLng position;
    private float width, height, bearing, zIndex, transparency, anchorU, anchorV;
    private boolean visible, clickable;
    private Object tag;

    /** Made by GoogleMap.addGroundOverlay; owner is the map's list of ground overlays. */
    public GroundOverlay(GroundOverlayOptions o, List<? super GroundOverlay> owner, String id) {
        this.owner = owner;
        this.id = id;
        image = o.getImage();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        bearing = o.getBearing();
        zIndex = o.getZIndex();
        transparency = o.getTransparency();
        visible = o.isVisible();
        clickable = o.isClickable();
        if (o.getBounds() != null) {
            setPositionFromBounds(o.getBounds());
        } else {
            position = o.getLocation();
            width = o.getWidth();
            height = o.getHeight() != GroundOverlayOptions.NO_DIMENSION ? o.getHeight() : aspectHeight(width);
        }
    }

    private float aspectHeight(float width) {
        int[] size = image == null ? null : image.size();
        // When the image size is not known (a resource id, a default marker or a recycled bitmap),
        // the height is set equal to the width, which gives a square, whereas the maps SDK keeps
        // the image's real aspect. For a known 200 x 100 bitmap and a width of 50 m, the height is
        // 50 * 100 / 200 = 25 m.
        return size == null || size[0] == 0 ? width : width * size[1] / size[0];
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) { position = latLng; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public void setDimensions(float width) { this.width = width; height = aspectHeight(width); }
    public void setDimensions(float width, float height) { this.width = width; this.height = height; }

    public LatLngBounds getBounds() {
        double dLat = height / METRES_PER_DEGREE;
        double dLng = width / (METRES_PER_DEGREE * Math.cos(Math.toRadians(position.latitude)));
        return new LatLngBounds(new LatLng(position.latitude - dLat * (1 - anchorV), position.longitude - dLng * anchorU),
                new LatLng(position.latitude + dLat * anchorV, position.longitude + dLng * (1 - anchorU)));
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        anchorU = 0.5f;
        anchorV = 0.5f;
        position = bounds.getCenter();
        double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
        if (dLng < 0) dLng += 360.0;
        height = (float) ((bounds.northeast.latitude - bounds.southwest.latitude) * METRES_PER_DEGREE);
        width = (float) (dLng * METRES_PER_DEGREE * Math.cos(Math.toRadians(position.latitude)));
    }

    public void setImage(BitmapDescriptor image) { this.image = image; }
    public float getBearing() { return bearing; }
    public void setBearing(float bearing) { this.bearing = bearing; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void remove() { owner.remove(this); }
}
