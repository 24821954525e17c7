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
        if (motionEvent.getAction() == 0) {
            this.downTime = System.currentTimeMillis();
        }
        else if (motionEvent.getAction() == 1 && System.currentTimeMillis() - this.downTime > 3000L) {
            Log.d("app", "onTouch: longpress");
            final ArFragment host = this.host;
            host.debugLocation = (!host.debugLocation);
            host.refreshDistances();
            Toast.makeText(this.host.getActivity(), "Debug location", 0).show();
            // Every path returns false, so the view's own touch handling still runs.
            return false;
        }
        return false;
    }
}
