/*
 * Cancels a pending download: it removes the id stored under the "dlid" preference from the
 * activity's DownloadManager, resets that preference to 0 and resets the activity's UI.
 */
package com.dordafen.travel;

import android.view.View;

public final class CancelDownloadListener implements View.OnClickListener {
   public final DownloadActivity activity;

   @Override
   public void onClick(View view) {
      long downloadId = MyApplication.prefs.getLong("dlid", 0);
      // 0 means that no download id is recorded.
      if (downloadId != 0) {
         try {
            this.activity.downloadManager.remove(downloadId);
         } catch (Exception ignored) {
         }
      }
      MyApplication.prefsEditor.putLong("dlid", 0L).commit();
      this.activity.resetState();
   }

   public CancelDownloadListener(DownloadActivity activity) {
      this.activity = activity;
   }
}
