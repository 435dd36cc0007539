// Stand-in for the maps SDK's BitmapDescriptor (see BitmapDescriptorFactory): the image of a marker or
// ground overlay; keeps the bitmap when it was given one (its size is used to hit-test marker taps).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** Width and height in pixels, or null when not known (a resource or the default marker). */
    int[] size() {
        return bitmap == null || bitmap.isRecycled() ? null : new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }
}
