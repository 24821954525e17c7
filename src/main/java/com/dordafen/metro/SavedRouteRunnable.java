/*
 * Posts setFrom and setTo events for AppState's current station ids, then passes "routeComplited"
 * with the default bus to EnumNames.attachListener.
 */
package com.dordafen.metro;

import org.greenrobot.eventbus.EventBus;

public final class SavedRouteRunnable implements Runnable {
    public final void run() {
        EventBus.getDefault().post(new LabelHolder("setFrom." + AppState.fromStationId));
        EventBus.getDefault().post(new LabelHolder("setTo." + AppState.toStationId));
        EnumNames.attachListener("routeComplited", EventBus.getDefault());
    }
}
