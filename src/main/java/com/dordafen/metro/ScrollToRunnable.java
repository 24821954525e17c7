/*
 * Scrolls the scheme's TileView so that the centre of its unscaled base size lands in the middle
 * of the view. The target is fixed when the runnable is built, and each run applies the scale
 * current at that moment.
 */
package com.dordafen.metro;

import java.util.Objects;

import com.qozix.tileview.TileView;
import com.qozix.tileview.geom.CoordinateTranslater;
import com.qozix.tileview.geom.FloatMathHelper;

public final class ScrollToRunnable implements Runnable {
    public final SchemeActivity activity;
    public final double targetX;
    public final double targetY;

    public ScrollToRunnable(SchemeActivity activity) {
        this.activity = activity;
        // The target point is the centre of the scheme's base size, before scaling.
        this.targetX = activity.mapView.getBaseWidth() / 2.0;
        this.targetY = activity.mapView.getBaseHeight() / 2.0;
    }

    @Override
    public void run() {
        TileView mapView = this.activity.mapView;
        CoordinateTranslater projection = mapView.getCoordinateTranslater();
        float scale = mapView.getScale();
        Objects.requireNonNull(projection);
        // The casts drop fractions before scaling, so a base width of 4001 gives 2000 rather than
        // 2000.5. A scaled point of (1000, 750) in a 1080 by 1920 view then scrolls to (460,
        // -210).
        int scaledX = FloatMathHelper.scale((int) targetX, scale);
        CoordinateTranslater projection2 = mapView.getCoordinateTranslater();
        float scale2 = mapView.getScale();
        Objects.requireNonNull(projection2);
        int scaledY = FloatMathHelper.scale((int) targetY, scale2);
        // Center the view on the scaled target point
        mapView.scrollTo(
                scaledX - mapView.getHalfWidth(),
                scaledY - mapView.getHalfHeight());
    }

}
