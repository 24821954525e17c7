package com.dordafen.metro;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Station field of MetroToolbar: shows the whole suggestion list on focus and for empty text.
 */
public class InstantAutoComplete extends AppCompatAutoCompleteTextView {

    public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getAdapter() != null) {
            // filtered even before the window shows, so a tap on the field that has the first
            // focus finds the list (ClearButtonTouchListener shows it)
            performFiltering(getText(), 0);
            if (getWindowVisibility() == VISIBLE) showDropDown();
        }
    }
}
