/*
 * Posts a "tab.map" EventMessage on the default EventBus each time it runs.
 */
package com.dordafen.travel;

public final class PostMapTabEventRunnable implements Runnable {
    @Override
    public final void run() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage("tab.map"));
    }
}
