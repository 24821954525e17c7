package com.dordafen.travel;

/**
 * Shared runnable that posts an "offline-downloaded" EventMessage to the default EventBus each
 * time it runs.
 */
public final class OfflineDownloadedNotifier implements Runnable {
    public static final OfflineDownloadedNotifier INSTANCE = new OfflineDownloadedNotifier();

    public final void run() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage("offline-downloaded"));
    }
}
