/*
 * When the search field gains focus, adds the clear icon on its right, which
 * SearchClearTouchListener treats as its hit area; losing focus changes nothing.
 */
package app.jalverio;

import android.view.View;
import android.widget.EditText;

import com.dordafen.travel.amsterdam.R;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public SearchFocusListener(EditText editText) {
        this.editText = editText;
    }

    public final EditText editText;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_highlight_off, 0);
        }
    }
}
