// Stand-in for Google Maps' Marker (play-services-maps): a marker kept in memory by the stand-in GoogleMap
// (position, title, snippet, tag, icon, visibility, z-index, info-window flag).
package com.google.android.gms.maps.model;

import android.os.IInterface;

public final class Marker {
    private static int nextId = 0;

    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private float zIndex;
    private boolean infoWindowShown;
    private boolean removed;

    /**
     * The real Marker wraps the renderer's marker delegate; the stand-in keeps its state itself and does not use it
     * (the binder code in app/maps passes one, GoogleMap.addMarker passes null).
     */
    public Marker(IInterface delegate) {
        synchronized (Marker.class) {
            this.id = "m" + nextId++;
        }
    }

    public String getId() { return id; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    /** Stand-in only (the real Marker has no getter): the icon last set. */
    public BitmapDescriptor getIcon() { return icon; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public void showInfoWindow() { infoWindowShown = visible && !removed; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    /** Takes the marker off its map (GoogleMap.getMarkers() no longer lists it). */
    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    /** Stand-in only: whether remove() (or GoogleMap.clear()) has taken this marker off the map. */
    public boolean isRemoved() { return removed; }

    @Override public String toString() {
        return "Marker{" + id + ", " + title + ", " + position + "}";
    }
}
