/*
 * Routes a click to one of two behaviours, chosen by the action code given at construction. Action
 * 0 treats the target as an Article: it shows a call confirmation dialog, then requests the
 * CALL_PHONE permission if it is not yet granted. Any other action treats the target as a
 * FavoritesFragment: it posts a "mapfav" event on the default EventBus, then after 300 ms runs
 * OpenMapRunnable, which posts the map-tab event on the UI thread. The target must be the type its
 * action expects, or the cast throws ClassCastException.
 */
package com.dordafen.travel;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dordafen.travel.amsterdam.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Only 0 is a distinct case; every other value, such as the 1 that FavoritesFragment passes,
     * takes the favorites-map path.
     */
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Article article = (Article) this.target;
                try {
                    // A confirm dialog showing the article's "phone" value, with yes handled by
                    // CallClickListener. A JSONException skips the dialog, but the
                    // permission check still runs.
                    AlertDialog.Builder builder = new AlertDialog.Builder(article);
                    builder.setTitle(article.getString(R.string.phone_call));
                    builder.setMessage(article.articleData.getString("phone"));
                    builder.setIcon(android.R.drawable.ic_dialog_dialer);
                    CallClickListener listener = new CallClickListener(article);
                    builder.setPositiveButton(android.R.string.yes, listener);
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request runs whenever the permission is missing, even while the dialog is on
                // screen; 1246 is the request code that comes back to the Article activity in its
                // permission result.
                if (ContextCompat.checkSelfPermission(article.activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(article, new String[]{Manifest.permission.CALL_PHONE}, 1246);
                    return;
                }
                return;
            default:
                FavoritesFragment favoritesFragment = (FavoritesFragment) this.target;
                EventBus.getDefault().post(new EventMessage("mapfav"));
                // The Handler binds to the looper of the clicking thread, so the tab event follows
                // "mapfav" by at least 300 ms.
                new Handler().postDelayed(new OpenMapRunnable(favoritesFragment), 300);
                return;
        }
    }

    public ClickActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
}
