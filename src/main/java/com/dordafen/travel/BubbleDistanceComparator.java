/*
 * Orders map bubbles by offsetY, smaller first, through one shared stateless instance; equal
 * offsets compare as 0.
 */
package com.dordafen.travel;

import java.util.Comparator;

public final class BubbleDistanceComparator implements Comparator<MapBubbleView> {

    public static final BubbleDistanceComparator INSTANCE = new BubbleDistanceComparator();

    public final int compare(MapBubbleView mapBubbleView, MapBubbleView mapBubbleView2) {
        float dist1,dist2;

            dist1=mapBubbleView.offsetY;
            dist2=mapBubbleView2.offsetY;

        return dist1 > dist2 ? 1 : dist1 < dist2 ? -1 : 0;

    }
}
