/*
 * Clears the chosen route: posts "resetRoute", empties both AppState station ids, sets
 * selectedIndex to -1, then posts "cancelRoute", on which the map redraws every station.
 */
package com.dordafen.metro;

import android.view.View;

public final class ClearRouteListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder("resetRoute"));

        AppState.fromStationId = "";
        AppState.toStationId = "";

        AppState.selectedIndex = -1;

        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder("cancelRoute"));
    }
}
