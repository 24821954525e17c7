// Replacement for TileView's HotSpot (com.qozix:tileview 2.x, not served): a tappable Region in base pixels with a
// tag and a tap listener.
package com.qozix.tileview.hotspots;

import android.graphics.Region;

public class HotSpot extends Region {
    private Object tag;
    private HotSpotTapListener hotSpotTapListener;

    public interface HotSpotTapListener {
        /** x/y: the tap in base (unscaled) pixels. */
        void onHotSpotTap(HotSpot hotSpot, int x, int y);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public HotSpotTapListener getHotSpotTapListener() {
        return hotSpotTapListener;
    }

    public void setHotSpotTapListener(HotSpotTapListener hotSpotTapListener) {
        this.hotSpotTapListener = hotSpotTapListener;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
