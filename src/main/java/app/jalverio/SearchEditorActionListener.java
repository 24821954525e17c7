/*
 * Handles the keyboard's search key by dropping focus from the field, hiding the keyboard and
 * going back to the search icon alone. It returns true to consume that action and false for every
 * other one, so normal handling goes on.
 */
package app.jalverio;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public SearchEditorActionListener(EditText editText) {
        this.editText = editText;
    }

    public final EditText editText;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);

            return true;
        }

        return false;
    }
}
