package com.dordafen.travel;

public final class ResetFlagRunnable implements Runnable {
    public final ArFragment map;

    public ResetFlagRunnable(ArFragment arFragment) {
        this.map = arFragment;
    }

    /**
     * Clears map.sensorReady and nothing else. When that happens depends on where this is posted.
     */
    public final void run() {
        this.map.sensorReady = false;
    }
}
