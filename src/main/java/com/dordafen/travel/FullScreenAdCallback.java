package com.dordafen.travel;

import android.util.Log;

public final class FullScreenAdCallback extends androidx.activity.result.c_2 {
   public final DownloadAdCallback owner;

   @Override
   public final void q() {
	  Log.d("DL", "Ad was dismissed.");
      DownloadActivity activity = FullScreenAdCallback.this.owner.downloadActivity;
      activity.pendingTask = null;
      // finished is set only by RewardEarnedListener. Without a reward, the UI returns to its
      // initial state.
      if (!activity.finished) {
         FullScreenAdCallback.this.owner.downloadActivity.resetState();
      }
   }

   @Override
   public final void s() {
	  Log.d("DL", "Ad failed to show.");
   }

   @Override
   public final void u() {
	  Log.d("DL", "Ad was shown.");
   }

   public FullScreenAdCallback(DownloadAdCallback downloadAdCallback) {
      super();
      this.owner = downloadAdCallback;
   }
}
