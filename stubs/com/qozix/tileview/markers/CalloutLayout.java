// Replacement for TileView's CalloutLayout (com.qozix:tileview 2.x, not served): the marker layer for callouts,
// drawn above the markers, dismissed by a touch.
package com.qozix.tileview.markers;

import android.content.Context;
import android.view.MotionEvent;

public class CalloutLayout extends MarkerLayout {
    public CalloutLayout(Context context) {
        super(context);
    }

    /** A touch on the TileView that no callout takes dismisses the callouts, as TileView's own layer does. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        removeAllViews();
        return super.onTouchEvent(event);
    }
}
