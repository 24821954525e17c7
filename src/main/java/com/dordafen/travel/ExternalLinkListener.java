/*
 * Opens the URI held in the clicked view's tag through an ACTION_VIEW intent. Any exception, for
 * instance a null tag or no activity that can handle the link, is caught and only printed, so a
 * bad link does nothing visible.
 */
package com.dordafen.travel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ExternalLinkListener implements View.OnClickListener {
    public final Context context;

    public ExternalLinkListener(Context context) {
        this.context = context;
    }

    public void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
