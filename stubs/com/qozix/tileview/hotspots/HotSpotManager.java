// Replacement for TileView's HotSpotManager (com.qozix:tileview 2.x, not served): the hot spots of a TileView and
// the search for the one under a tap (the one added last wins).
package com.qozix.tileview.hotspots;

import java.util.LinkedList;

public class HotSpotManager {
    private final LinkedList<HotSpot> hotSpots = new LinkedList<>();
    private HotSpot.HotSpotTapListener hotSpotTapListener;

    public void addHotSpot(HotSpot hotSpot) {
        hotSpots.add(hotSpot);
    }

    public void removeHotSpot(HotSpot hotSpot) {
        hotSpots.remove(hotSpot);
    }

    public void clear() {
        hotSpots.clear();
    }

    /** A listener told of a tap on any hot spot (besides the hot spot's own listener). */
    public void setHotSpotTapListener(HotSpot.HotSpotTapListener listener) {
        hotSpotTapListener = listener;
    }

    /** Finds the hot spot at x/y (base pixels) and tells its listeners; returns it, or null. */
    public HotSpot processHit(int x, int y) {
        for (int i = hotSpots.size() - 1; i >= 0; i--) {
            HotSpot hotSpot = hotSpots.get(i);
            if (hotSpot.contains(x, y)) {
                if (hotSpot.getHotSpotTapListener() != null) {
                    hotSpot.getHotSpotTapListener().onHotSpotTap(hotSpot, x, y);
                }
                if (hotSpotTapListener != null) {
                    hotSpotTapListener.onHotSpotTap(hotSpot, x, y);
                }
                return hotSpot;
            }
        }
        return null;
    }
}
