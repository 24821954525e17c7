/*
 * Passes only "routeComplited" and the default EventBus to EnumNames.attachListener.
 */
package com.dordafen.metro;

import org.greenrobot.eventbus.EventBus;

public final class RouteCompletedRunnable implements Runnable {
    public final void run() {
        EnumNames.attachListener("routeComplited", EventBus.getDefault());
    }
}
