/*
 * Toggles the host fragment's debugLocation flag when a press lasts more than three seconds from
 * down to up, then refreshes its distances and shows a toast.
 */
package com.dordafen.metro;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public final class DebugLongPressListener implements View.OnTouchListener {
    public final ArFragment host;

    public long downTime;

    public DebugLongPressListener(final ArFragment host) {
        this.host = host;
        this.downTime = 0L;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the latest down time is kept. An up that arrives with no earlier down is
            // measured from 0, so it passes the 3000 ms test.
            this.downTime = System.currentTimeMillis();
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - this.downTime > 3000L) {
            Log.d("app", "onTouch: longpress");
            host.debugLocation = (!host.debugLocation);
            host.refreshDistances();
            Toast.makeText(this.host.getActivity(), "Debug location", Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }
}
