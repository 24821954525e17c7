package com.dordafen.metro;

import java.util.Objects;

import l5.ok;

public final class MapCenterRunnable implements Runnable {
    public final InfoWindowHolder mapView;
    public final double latitude;
    public final double longitude;

    public MapCenterRunnable(final InfoWindowHolder mapView, final double latitude, final double longitude) {
        this.mapView = mapView;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        // Scrolls so the given point is centred: the view's half width and half height are
        // subtracted from the target.
        final i9.a_2 tileMapView = this.mapView.tileMapView;
        final double latitude = this.latitude;
        final double longitude = this.longitude;
        final j9.a_2 mapProjection = tileMapView.K;
        // Throws NullPointerException before any scrolling when this field is null.
        Objects.requireNonNull(mapProjection);
        // The (int) cast drops the fraction before conversion, so 50.9 is passed as 50.
        tileMapView.scrollTo(ok.r((int) latitude, tileMapView.getScale()) - tileMapView.getHalfWidth(), ok.r((int) longitude, tileMapView.getScale()) - tileMapView.getHalfHeight());
    }
}
