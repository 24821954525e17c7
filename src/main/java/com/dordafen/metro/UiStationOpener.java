/*
 * Runs on the UI thread for an "openonmap" message: selects the station's Google marker with its
 * from and to buttons hidden, opens its offline bubble through selectMapStation, and moves the
 * main map to the marker at zoom 17 when that map exists.
 */
package com.dordafen.metro;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;

public final class UiStationOpener implements Runnable {

    public final StationOpenTask task;

    @Override
    public final void run() {
        Marker marker = (Marker) task.fragment.stationMarkers.get(task.stationId);
        task.fragment.selectStation(marker, false);
        ((InfoFragment) task.fragment.infoWindow.getWindowFragment()).hideButtons();

        MapMarker mapMarker = task.fragment.stationLayers.get(task.stationId);
        task.fragment.selectMapStation(mapMarker);

        if (task.fragment.googleMapRef != null) {
            task.fragment.googleMapRef.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
        }
    }

    public UiStationOpener(StationOpenTask task) {
        super();
        this.task = task;
    }
}
