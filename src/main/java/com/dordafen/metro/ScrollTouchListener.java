package com.dordafen.metro;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets MyScrollView turn an over-scroll into "closeHandle" only while a finger is down.
 */
public final class ScrollTouchListener implements View.OnTouchListener {
    public final MyScrollView scrollView;

    public ScrollTouchListener(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        scrollView.overScrollEnabled = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return false;
    }
}
