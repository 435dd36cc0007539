// Stand-in for the maps SDK's CameraUpdate (see CameraUpdateFactory): a change of camera that the map
// applies to its current position and size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) { this.change = change; }
}
