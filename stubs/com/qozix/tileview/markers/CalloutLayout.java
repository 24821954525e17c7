// Replacement for TileView's CalloutLayout (com.qozix:tileview 2.x, not served): the marker layer for callouts,
// drawn above the markers.
package com.qozix.tileview.markers;

import android.content.Context;

public class CalloutLayout extends MarkerLayout {
    public CalloutLayout(Context context) {
        super(context);
    }
}
