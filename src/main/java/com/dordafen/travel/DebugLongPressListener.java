package com.dordafen.travel;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public final class DebugLongPressListener implements View.OnTouchListener {
    public long startTime;
    public final ArFragment owner;

    public DebugLongPressListener(ArFragment arFragment) {
        this.owner = arFragment;
        this.startTime = 0;
    }

    /**
     * Returning false leaves the touch unconsumed, so
     * the view's own handling still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            long currentTime = System.currentTimeMillis();
            // A press held longer than three seconds toggles the debug location
            if (currentTime - this.startTime > 3000) {
                Log.d("app", "onTouch: longpress");
                owner.useDebugLocation = !this.owner.useDebugLocation;
                this.owner.updateDistances();
                // The same text shows whether debug location was
                // switched on or off.
                Toast.makeText(this.owner.getActivity(), "Debug location", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }
}
