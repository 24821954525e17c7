/*
 * Clears the chosen route on click: it hands resetRoute to EnumNames.attachListener, empties both
 * AppState station ids, sets selectedIndex to -1, then hands on cancelRoute.
 */
package com.dordafen.metro;

import android.view.View;

public final class CancelRouteListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        EnumNames.attachListener("resetRoute", org.greenrobot.eventbus.EventBus.getDefault());
        AppState.fromStationId = "";
        AppState.toStationId = "";
        AppState.selectedIndex = -1;
        EnumNames.attachListener("cancelRoute", org.greenrobot.eventbus.EventBus.getDefault());
    }
}
