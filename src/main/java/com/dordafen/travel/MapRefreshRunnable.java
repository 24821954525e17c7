package com.dordafen.travel;

// ============================================================================
// MapRefreshRunnable - Runs showRoute() on the UI thread while the map is attached to an activity
// ============================================================================
public final class MapRefreshRunnable implements Runnable {
    public final TabMap map;

    public MapRefreshRunnable(TabMap map) {
        this.map = map;
    }

    @Override
    public final void run() {
        // Skipped when map.getActivity() returns null; showRoute runs on the UI thread, not on the caller's
        // thread.
        if(map.getActivity() != null)
        {
            map.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    map.showRoute();
                }
            });
        }
    }
}
