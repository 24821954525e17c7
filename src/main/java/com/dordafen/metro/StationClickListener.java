package com.dordafen.metro;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

/**
 * Attached to each station marker's content view, whose tag holds the station id.
 */
public final class StationClickListener implements View.OnClickListener {

    public final MapFragment fragment;

    public StationClickListener(MapFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The scheme tab is selected first, then the station is opened, and the camera is
        // released.
        EventBus.getDefault().post(new BusEvent("showScheme"));
        EventBus.getDefault().post(new BusEvent("open." + v.getTag()));
        this.fragment.releaseCamera();
    }
}
