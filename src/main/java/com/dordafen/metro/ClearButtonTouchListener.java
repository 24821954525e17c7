/*
 * Watches touches on a station field. A release over the right-hand clear icon resets the route,
 * empties the field and its station id in AppState, and consumes the touch. Any action other than
 * a release opens the suggestion drop-down. A release anywhere else returns false, so the field
 * handles it normally.
 */
package com.dordafen.metro;

import android.view.MotionEvent;
import android.view.View;

public final class ClearButtonTouchListener implements View.OnTouchListener {
    public final InstantAutoComplete autoComplete;

    public ClearButtonTouchListener(final InstantAutoComplete autoComplete) {
        this.autoComplete = autoComplete;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Every action but ACTION_UP, including down and move, falls through to
        // showDropDown below.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // AutoCompleteFocusListener fills this slot on focus and empties all slots when focus
            // is lost.
            if (this.autoComplete.getCompoundDrawables()[2] == null) {
                return false;
            }
            // Touch released over the clear icon at the right edge
            if (motionEvent.getRawX() >= this.autoComplete.getRight() - this.autoComplete.getCompoundDrawables()[2].getBounds().width()) {
                EnumNames.attachListener("resetRoute", org.greenrobot.eventbus.EventBus.getDefault());
                this.autoComplete.setText("");
                if (this.autoComplete.getTag().toString().equals("from")) {
                    AppState.fromStationId = "";
                    EnumNames.attachListener("setFrom.0", org.greenrobot.eventbus.EventBus.getDefault());
                }
                else {
                    AppState.toStationId = "";
                    EnumNames.attachListener("setTo.0", org.greenrobot.eventbus.EventBus.getDefault());
                }
                EnumNames.attachListener("softCancelRoute", org.greenrobot.eventbus.EventBus.getDefault());
                return true;
            }
        }
        else {
            this.autoComplete.showDropDown();
        }
        return false;
    }
}
