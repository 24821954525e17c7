package com.dordafen.metro;

import java.util.Objects;

import geometry.MapProjection;
import mapview.MapView2;

public final class ScrollToRunnable implements Runnable {
    public final MapHolder mapView;
    public final double targetX;
    public final double targetY;

    public ScrollToRunnable(MapHolder mapView) {
        this.mapView = mapView;
        // The target point is fixed at (1000, 672) before scaling.
        this.targetX = 1000.0;
        this.targetY = 672.0;
    }

    @Override
    public void run() {
        MapView2 mapView = this.mapView.mapView;
        MapProjection projection = mapView.projection;
        // Scale is read when run executes, so the scroll follows the zoom in effect at that moment
        // rather than when the runnable was posted.
        float scale = mapView.getScale();
        // Fails fast with NullPointerException before any scrolling if the projection is not set.
        Objects.requireNonNull(projection);
        int scaledX = androidx.activity.n.p((int) targetX, scale);
        MapProjection projection2 = mapView.projection;
        float scale2 = mapView.getScale();
        Objects.requireNonNull(projection2);
        int scaledY = androidx.activity.n.p((int) targetY, scale2);
        // Center the view on the scaled target point
        mapView.scrollTo(
                scaledX - mapView.getHalfWidth(),
                scaledY - mapView.getHalfHeight());
    }

}
