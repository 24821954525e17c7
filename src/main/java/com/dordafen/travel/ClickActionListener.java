package com.dordafen.travel;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertController;

import com.dordafen.travel.amsterdam.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Action 0 targets an Article's phone-call dialog. Any other action treats the target as a
 * FavoritesFragment map button.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Article article = (Article) this.target;
                JSONArray jSONArray = Article.imageUrls;
                Objects.requireNonNull(article);
                try {
                    // A confirm dialog showing the article's "phone" value, with yes handled by
                    // Article$PhoneCallListener. A JSONException skips the dialog, but the
                    // permission check still runs.
                    androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(article);
                    builder.a.e = article.getString(R.string.phone_call);
                    AlertController.b_2 params = builder.a;
                    params.g = article.articleData.getString("phone");
                    params.c = android.R.drawable.ic_dialog_dialer;
                    Article$PhoneCallListener listener = new Article$PhoneCallListener(article);
                    params.h = params.a.getText(android.R.string.yes);
                    params.i = listener;
                    params.j = params.a.getText(android.R.string.no);
                    builder.a.k = null;
                    builder.a().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Asks for CALL_PHONE when not granted. 1246 is the request code returned with the
                // result.
                if (b0.a_2.a(article.activity, "android.permission.CALL_PHONE") != 0) {
                    a0.a_2.e(article, new String[]{"android.permission.CALL_PHONE"}, 1246);
                    return;
                }
                return;
            default:
                FavoritesFragment favoritesFragment = (FavoritesFragment) this.target;
                int classInit = FavoritesFragment.CLASS_INIT;
                Objects.requireNonNull(favoritesFragment);
                // "mapfav" is posted immediately. 300 ms later, OpenMapRunnable posts "tab.map".
                ya.b_2.b().f(new EventMessage("mapfav"));
                new Handler().postDelayed(new OpenMapRunnable(favoritesFragment), 300);
                return;
        }
    }

    public ClickActionListener(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }
}
