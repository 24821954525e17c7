package com.dordafen.metro;

import org.greenrobot.eventbus.EventBus;

/**
 * Replays the from/to stations restored from saved state, then sends "routeComplited".
 */
public final class SavedRouteRunnable implements Runnable {
    public final void run() {
        EventBus.getDefault().post(new LabelHolder("setFrom." + AppState.prefix));
        EventBus.getDefault().post(new LabelHolder("setTo." + AppState.suffix));
        EnumNames.attachListener("routeComplited", EventBus.getDefault());
    }
}
