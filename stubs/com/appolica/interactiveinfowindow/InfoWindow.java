// Replacement for Appolica's InfoWindow (interactive-info-window-android, not served): a window fragment to show
// over a map position or marker, with the window's offsets from that point.
package com.appolica.interactiveinfowindow;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class InfoWindow {
    private final Marker marker;
    private final LatLng position;
    private final MarkerSpecification markerSpec;
    private final Fragment windowFragment;

    public InfoWindow(Marker marker, MarkerSpecification markerSpec, Fragment windowFragment) {
        this(marker, marker.getPosition(), markerSpec, windowFragment);
    }

    public InfoWindow(LatLng position, MarkerSpecification markerSpec, Fragment windowFragment) {
        this(null, position, markerSpec, windowFragment);
    }

    private InfoWindow(Marker marker, LatLng position, MarkerSpecification markerSpec, Fragment windowFragment) {
        this.marker = marker;
        this.position = position;
        this.markerSpec = markerSpec;
        this.windowFragment = windowFragment;
    }

    /** The marker's current position, or the fixed position given. */
    public LatLng getPosition() {
        return marker != null ? marker.getPosition() : position;
    }

    public Marker getMarker() {
        return marker;
    }

    public MarkerSpecification getMarkerSpec() {
        return markerSpec;
    }

    public Fragment getWindowFragment() {
        return windowFragment;
    }

    /** Pixel offsets of the window from the marker's screen point: its bottom edge sits offsetY above it. */
    public static class MarkerSpecification {
        private final int offsetX;
        private final int offsetY;
        private boolean centerByX = true;

        public MarkerSpecification(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        /** With true (the default) the window is centred on the point and offsetX is ignored. */
        public void setCenterByX(boolean centerByX) {
            this.centerByX = centerByX;
        }

        public boolean centerByX() {
            return centerByX;
        }
    }
}
