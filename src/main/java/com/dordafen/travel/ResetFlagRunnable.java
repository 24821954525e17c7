package com.dordafen.travel;

public final class ResetFlagRunnable implements Runnable {
    public final ArFragment map;

    public ResetFlagRunnable(ArFragment arFragment) {
        this.map = arFragment;
    }

    /**
     * Clears map.permissionsRequested and nothing else, so the AR tab may ask for its permissions again.
     */
    public final void run() {
        this.map.permissionsRequested = false;
    }
}
