package com.dordafen.travel;

import android.util.Log;

public final class RewardEarnedListener implements d4.m_2 {
   public final DownloadAdCallback adCallback;

@Override
public final void c() {
Log.d("DL", "The user earned the reward.");
      DownloadActivity activity = RewardEarnedListener.this.adCallback.downloadActivity;
      // Set before startDownload, so a later dismissal of the ad does not reset the UI.
      activity.finished = true;
      activity.startDownload();
   }

   public RewardEarnedListener(DownloadAdCallback adCallback) {
      this.adCallback = adCallback;
   }
}
