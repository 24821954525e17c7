// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): remembers where a marker image comes from
// (the stand-in draws no map, so nothing is decoded).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final String assetName;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, String assetName, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.assetName = assetName;
        this.hue = hue;
    }

    @Override public String toString() {
        return "BitmapDescriptor{resource=" + resourceId + ", bitmap=" + bitmap + ", asset=" + assetName + ", hue=" + hue + "}";
    }
}
