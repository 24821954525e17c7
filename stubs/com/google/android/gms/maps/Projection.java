// Stand-in for Google Maps' Projection (play-services-maps): converts between LatLng and screen pixels of the map
// view for the camera at the time getProjection() was called (Web Mercator, 256 dp world at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double[] target;
    private final float centerX;
    private final float centerY;

    Projection(LatLng target, double worldSize, float centerX, float centerY) {
        this.worldSize = worldSize;
        this.target = toWorld(target, worldSize);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public Point toScreenLocation(LatLng location) {
        double[] p = toWorld(location, worldSize);
        double dx = p[0] - target[0];
        // Take the shorter way round the globe.
        if (dx > worldSize / 2) dx -= worldSize;
        if (dx < -worldSize / 2) dx += worldSize;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + p[1] - target[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(target[0] + point.x - centerX, target[1] + point.y - centerY, worldSize);
    }

    /** Web Mercator: x east from -180 deg, y south from the top edge, both in [0, worldSize]. */
    static double[] toWorld(LatLng p, double worldSize) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        double x = (p.longitude / 360.0 + 0.5) * worldSize;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }

    static LatLng fromWorld(double x, double y, double worldSize) {
        double lng = (x / worldSize - 0.5) * 360.0;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / worldSize) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }
}
