/*
 * Shows the application's shared gdprPopup centered in the window that holds the anchor view; as a
 * Runnable it can be posted to run after the anchor is attached.
 */
package com.dordafen.travel;

import android.view.Gravity;
import android.view.View;

// ============================================================================
// PopupShowRunnable - Shows gdprPopup centered over the anchor view
// ============================================================================
public final class PopupShowRunnable implements Runnable {
    public final MyApplication app;
    public final View anchor;

    public PopupShowRunnable(MyApplication app, View anchor) {
        this.app = app;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        // With CENTER gravity and zero offsets, the anchor only supplies the window, not the
        // position.
        app.gdprPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
