/*
 * A MapMarker that draws a bitmap at a position with a vertical pixel offset, and whose tap
 * handler always returns false, so taps are never consumed.
 */
package com.dordafen.travel;

import com.dordafen.metro.MapMarker;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;

public final class SosMarker extends MapMarker {
    public SosMarker(LatLong latLong, Bitmap bitmap, int vertical) {
        super(latLong, bitmap, vertical);
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        return false;
    }
}
