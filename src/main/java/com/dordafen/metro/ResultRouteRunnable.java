/*
 * Posts setFrom and setTo events carrying AppState's current station ids, then hands
 * "routeComplited" and the default bus to EnumNames.attachListener.
 */
package com.dordafen.metro;

import org.greenrobot.eventbus.EventBus;

public final class ResultRouteRunnable implements Runnable {
    public final void run() {
        EventBus.getDefault().post(new LabelHolder("setFrom." + AppState.fromStationId));
        EventBus.getDefault().post(new LabelHolder("setTo." + AppState.toStationId));
        EnumNames.attachListener("routeComplited", EventBus.getDefault());
    }
}
