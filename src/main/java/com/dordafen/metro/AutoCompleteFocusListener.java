/*
 * Reacts to a station field gaining or losing focus. On focus it passes a hide-mark name to
 * EnumNames.attachListener, puts the clear icon in the right drawable slot and asks for the soft
 * keyboard. On losing focus it removes the icon and passes the matching show-mark name. A tag of
 * "from" selects the From names, and any other tag selects the To names.
 */
package com.dordafen.metro;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dordafen.travel.amsterdam.R;

public final class AutoCompleteFocusListener implements View.OnFocusChangeListener {
    public final InstantAutoComplete autoComplete;

    public AutoCompleteFocusListener(final InstantAutoComplete autoComplete) {
        this.autoComplete = autoComplete;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // The tag must be set, because toString is called on it.
            if (this.autoComplete.getTag().toString().equals("from")) {
                EnumNames.attachListener("hideMarkFrom", org.greenrobot.eventbus.EventBus.getDefault());
            }
            else {
                EnumNames.attachListener("hideMarkTo", org.greenrobot.eventbus.EventBus.getDefault());
            }
            // The clear icon goes in the right slot, which ClearButtonTouchListener reads as index
            // 2.
            this.autoComplete.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_highlight_off, 0);
            ((InputMethodManager)this.autoComplete.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.autoComplete, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            // With every slot empty, ClearButtonTouchListener finds nothing at index 2 and returns
            // early, so an unfocused field cannot be cleared.
            this.autoComplete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (this.autoComplete.getTag().toString().equals("from")) {
                EnumNames.attachListener("showMarkFrom", org.greenrobot.eventbus.EventBus.getDefault());
            }
            else {
                EnumNames.attachListener("showMarkTo", org.greenrobot.eventbus.EventBus.getDefault());
            }
        }
    }
}
