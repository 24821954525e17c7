package com.dordafen.metro;

import l5.ok;

/**
 * Opens a station on both maps from the ids filled by redrawStations.
 */
public final class UiStationOpener implements Runnable {

    public final StationOpenTask task;

    @Override
    public final void run() {
        StationOpenTask data = task;
        // Ids come from the latest redraw; stations at zero coordinates are never in the map.
        w5.a_2 marker = (w5.a_2) data.fragment.stationMarkers.get(data.stationId);
        task.fragment.selectStation(marker, false);
        ((InfoFragment) task.fragment.infoWindow.c).hideButtons();

        data = task;
        w2.a_2 some = data.fragment.stationLayers.get(data.stationId);
        task.fragment.selectMapStation(some);

        // Zoom 17 on the online map is applied after both selections.
        if (task.fragment.googleMapRef != null) {
            task.fragment.googleMapRef.e(ok.p(marker.a(), 17));
        }
    }

    public UiStationOpener(StationOpenTask task) {
        super();
        this.task = task;
    }
}
