/*
 * Places a phone call to the article's "phone" number when a dialog button is pressed. If
 * CALL_PHONE is not yet granted, it requests it with code 1246 and returns without calling, so the
 * user has to press again after granting.
 */
package com.dordafen.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONException;

public final class CallClickListener implements DialogInterface.OnClickListener {
    public final Article article;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent callIntent = new Intent(Intent.ACTION_CALL);
        try {
            // The permission is checked on every press, because the user can revoke it while the
            // dialog is open.
            int permission_ok = ContextCompat.checkSelfPermission(article.activity, android.Manifest.permission.CALL_PHONE);
            if (permission_ok != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(article, new String[]{android.Manifest.permission.CALL_PHONE}, 1246);
                return;
            }
            callIntent.setData(Uri.parse(("tel:") + article.articleData.getString("phone")));
            article.startActivity(callIntent);
        } catch (JSONException e) { e.printStackTrace(); }
    }

    public CallClickListener(Article article) {
        this.article = article;
    }
}
