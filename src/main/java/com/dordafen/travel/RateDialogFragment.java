/*
 * Builds a three-button AlertDialog in onCreateDialog. The positive and negative handlers share
 * one SharedPreferences editor on the APP_RATER file, opened before the dialog is built; the
 * neutral button has no handler and only dismisses.
 */
package com.dordafen.travel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.dordafen.travel.amsterdam.R;

/**
 * "Rate the app" dialog opened from settings by RateAppListener. Rating opens the app's store page;
 * rating or "no, thanks" sets DISABLED in the APP_RATER prefs, "later" only closes the dialog.
 */
public class RateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // One editor is made each time the dialog is created and reused by both listeners.
        // commit() writes synchronously, so DISABLED is stored before the store page is launched
        // and stays stored even if that launch fails.
        final SharedPreferences.Editor editor = context.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE).edit();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    editor.putBoolean("DISABLED", true).commit();
                    // startActivity throws when no app handles the link. The catch only prints the
                    // trace, so the dialog still closes with the flag already set.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, (dialog, which) -> editor.putBoolean("DISABLED", true).commit())
                .create();
    }
}
