package com.dordafen.metro;

import org.greenrobot.eventbus.EventBus;

/**
 * Replays the chosen favourite's from/to stations, then sends "routeComplited".
 */
public final class ResultRouteRunnable implements Runnable {
    public final void run() {
        EventBus.getDefault().post(new LabelHolder("setFrom." + AppState.prefix));
        EventBus.getDefault().post(new LabelHolder("setTo." + AppState.suffix));
        EnumNames.attachListener("routeComplited", EventBus.getDefault());
    }
}
