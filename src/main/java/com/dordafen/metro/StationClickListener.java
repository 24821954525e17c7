/*
 * Handles a tap on an AR station marker: posts "showScheme" to switch tabs, then "open." plus the
 * view's tag, then releases the AR fragment's camera.
 */
package com.dordafen.metro;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

public final class StationClickListener implements View.OnClickListener {

    public final ArFragment fragment;

    public StationClickListener(ArFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        EventBus.getDefault().post(new LabelHolder("showScheme"));
        EventBus.getDefault().post(new LabelHolder("open." + v.getTag()));
        this.fragment.releaseCamera();
    }
}
