/*
 * Turns the right-hand drawable of a search field into a clear button. Lifting a finger over it
 * empties the field 200 ms later, drops focus, hides the keyboard and leaves only the search icon.
 */
package app.jalverio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dordafen.travel.amsterdam.R;

public final class SearchClearTouchListener implements View.OnTouchListener {


    public final EditText editText;

    public SearchClearTouchListener(EditText editText) {
        this.editText = editText;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Index 2 is the right drawable; without it there is nothing to hit, so the touch is
            // passed on.
            if (editText.getCompoundDrawables()[2] == null) {
                return false;
            }

            // The hit zone is the drawable's width measured back from the field's right edge:
            // right 1000 and width 48 give 952.
            int x = editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width();

            if (event.getRawX() >= x) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        editText.setText("");
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);

                        return;
                    }
                }, 200);

                // Consuming the lift keeps the field from acting on the touch itself.
                return true;
            }
        }

        return false;
    }
}
