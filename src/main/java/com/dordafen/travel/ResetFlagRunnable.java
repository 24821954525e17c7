package com.dordafen.travel;

public final class ResetFlagRunnable implements Runnable {
    public final ArFragment arFragment;

    public ResetFlagRunnable(ArFragment arFragment) {
        this.arFragment = arFragment;
    }

    /**
     * Clears arFragment.permissionsRequested and nothing else, so the AR tab may ask for its permissions again.
     */
    public final void run() {
        this.arFragment.permissionsRequested = false;
    }
}
