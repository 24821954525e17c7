/*
 * Delayed part of an "openonmap" message: holds the fragment and the station id, and when the
 * handler runs it, passes a UiStationOpener to the activity's UI thread.
 */
package com.dordafen.metro;

public final class StationOpenTask implements Runnable {
    public final MetroMapFragment fragment;
    public final String stationId;

    /**
     * Does nothing once getActivity() returns null.
     */
    @Override
    public final void run() {
        // on ui thread
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new UiStationOpener(this));
        }
    }

    public StationOpenTask(MetroMapFragment fragment, String str) {
        super();
        this.fragment = fragment;
        this.stationId = str;
    }
}
