/*
 * Scrolls the fragment's tile map so that a point given in unscaled map pixels sits at the centre
 * of the view; as a Runnable it can be posted to run later.
 */
package com.dordafen.metro;

import java.util.Objects;

import com.qozix.tileview.TileView;
import com.qozix.tileview.geom.CoordinateTranslater;
import com.qozix.tileview.geom.FloatMathHelper;

public final class MapCenterRunnable implements Runnable {
    public final MetroFragment fragment;
    public final double x;
    public final double y;

    public MapCenterRunnable(final MetroFragment fragment, final double x, final double y) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        final TileView tileMapView = this.fragment.tileMapView;
        final CoordinateTranslater mapProjection = tileMapView.getCoordinateTranslater();
        // Throws before any scrolling if the tile view has no coordinate translater.
        Objects.requireNonNull(mapProjection);
        // Each coordinate is scaled by the current zoom and then half the view size is subtracted;
        // e.g. x 1000 at scale 0.5 with half-width 300 scrolls to 200.
        tileMapView.scrollTo(FloatMathHelper.scale((int) x, tileMapView.getScale()) - tileMapView.getHalfWidth(), FloatMathHelper.scale((int) y, tileMapView.getScale()) - tileMapView.getHalfHeight());
    }
}
