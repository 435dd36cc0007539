// Stand-in for the maps SDK's UiSettings (see GoogleMap): the flags the map reads; MapView's touch
// handling honours the scroll-gesture flag, the rest are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, compass = true, myLocationButton = true, indoorLevelPicker = true, mapToolbar = true;
    private boolean scroll = true, zoom = true, tilt = true, rotate = true;

    UiSettings() {}

    public void setAllGesturesEnabled(boolean enabled) { scroll = zoom = tilt = rotate = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoom = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isCompassEnabled() { return compass; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public boolean isScrollGesturesEnabled() { return scroll; }
    public boolean isZoomGesturesEnabled() { return zoom; }
    public boolean isTiltGesturesEnabled() { return tilt; }
    public boolean isRotateGesturesEnabled() { return rotate; }
}
