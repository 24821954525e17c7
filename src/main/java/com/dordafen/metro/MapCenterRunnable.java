package com.dordafen.metro;

import java.util.Objects;

import com.qozix.tileview.TileView;
import com.qozix.tileview.geom.CoordinateTranslater;
import com.qozix.tileview.geom.FloatMathHelper;

public final class MapCenterRunnable implements Runnable {
    public final MetroFragment mapView;
    public final double latitude;
    public final double longitude;

    public MapCenterRunnable(final MetroFragment mapView, final double latitude, final double longitude) {
        this.mapView = mapView;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        // Scrolls so the given point is centred: the view's half width and half height are
        // subtracted from the target.
        final TileView tileMapView = this.mapView.tileMapView;
        final double latitude = this.latitude;
        final double longitude = this.longitude;
        final CoordinateTranslater mapProjection = tileMapView.getCoordinateTranslater();
        // Throws NullPointerException before any scrolling when this field is null.
        Objects.requireNonNull(mapProjection);
        // The (int) cast drops the fraction before conversion, so 50.9 is passed as 50.
        tileMapView.scrollTo(FloatMathHelper.scale((int) latitude, tileMapView.getScale()) - tileMapView.getHalfWidth(), FloatMathHelper.scale((int) longitude, tileMapView.getScale()) - tileMapView.getHalfHeight());
    }
}
