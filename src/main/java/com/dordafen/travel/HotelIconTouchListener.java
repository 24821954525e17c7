/*
 * Touch handler for the six hotel feature icons that shows the balloon of the icon under the
 * finger. Each event is hit-tested against the row's buttons, the button's integer tag picks the
 * balloon, and pressedStates records which balloons are open, so a drag switches tips and a lift
 * closes them after a short delay.
 */
package com.dordafen.travel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.amar.library.ui.StickyScrollView;
import com.skydoves.balloon.Balloon;

public final class HotelIconTouchListener implements View.OnTouchListener {
    public final StickyScrollView scrollView;
    public final LinearLayout iconLayout;
    public final Balloon[] balloons;
    public final LinearLayout tipLayout;
    public boolean[] pressedStates;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the enclosing scroll view from taking over the gesture, so a sideways or vertical
        // drag over the icons moves the tooltip instead of scrolling.
        scrollView.requestDisallowInterceptTouchEvent(true);
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());

        int selected = -1;

        // Coordinates are relative to the row, as are the children's bounds. The inequalities are
        // strict, so a touch exactly on an edge hits no icon. The tag of the hit button must parse
        // as an index from 0 to 5.
        for (int i=0; i<iconLayout.getChildCount(); i++) {
            ImageButton tempImageButton = (ImageButton) iconLayout.getChildAt(i);
            if ((x > tempImageButton.getLeft() && x < tempImageButton.getRight()) &&
                    y > tempImageButton.getTop() && y < tempImageButton.getBottom()) {
                selected = Integer.parseInt(tempImageButton.getTag().toString());
                break;
            }
        }


        // Lifting the finger, cancelling, or moving off every icon closes each open balloon after
        // one second instead of at once.
        if (selected < 0 || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < 6; i++) {
                if (pressedStates[i]) {
                    balloons[i].dismissWithDelay(1000L);
                    pressedStates[i] = false;
                }
            }
        }
        else {
            // On a hit, any other open balloon closes at once, before the touched icon's balloon
            // is shown above tipLayout.
            for (int i=0; i<6; i++) {
                if (pressedStates[i] && i != selected) {
                    balloons[i].dismiss();
                    pressedStates[i] = false;
                }
            }
            balloons[selected].showAlignTop(tipLayout);
            pressedStates[selected] = true;
        }


        // Consuming every event keeps the MOVE and UP events for the rest of the gesture coming to
        // this listener.
        return true;
    }

    public HotelIconTouchListener(StickyScrollView scrollView, LinearLayout layout, Balloon[] balloons, LinearLayout tipLayout) {
        this.scrollView = scrollView;
        this.iconLayout = layout;
        this.balloons = balloons;
        this.tipLayout = tipLayout;
        this.pressedStates = new boolean[]{false, false, false, false, false, false};
    }
}
