/*
 * Click handler that closes the DownloadActivity it was built with by calling finish() on it.
 */
package com.dordafen.travel;

import android.view.View;

public final class ActivityCloseListener implements View.OnClickListener {
   public final DownloadActivity activity;

   @Override
   public void onClick(View view) {
      this.activity.finish();
   }

   public ActivityCloseListener(DownloadActivity activity) {
      this.activity = activity;
   }
}
