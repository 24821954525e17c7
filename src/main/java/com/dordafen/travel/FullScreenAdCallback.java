/*
 * Handles the rewarded ad's full-screen lifecycle for a DownloadAdCallback, and only logs the
 * shown and failed-to-show events. On dismissal it clears the activity's rewardedAd, so
 * DownloadButtonListener accepts taps again, and it resets the screen unless a reward has already
 * set finished.
 */
package com.dordafen.travel;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenAdCallback extends FullScreenContentCallback {
   public final DownloadAdCallback owner;

   @Override
   public final void onAdDismissedFullScreenContent() {
	  Log.d("DL", "Ad was dismissed.");
      DownloadActivity activity = FullScreenAdCallback.this.owner.downloadActivity;
      activity.rewardedAd = null;
      if (!activity.finished) {
         FullScreenAdCallback.this.owner.downloadActivity.resetState();
      }
   }

   @Override
   public final void onAdFailedToShowFullScreenContent(AdError adError) {
	  Log.d("DL", "Ad failed to show.");
   }

   @Override
   public final void onAdShowedFullScreenContent() {
	  Log.d("DL", "Ad was shown.");
   }

   public FullScreenAdCallback(DownloadAdCallback downloadAdCallback) {
      super();
      this.owner = downloadAdCallback;
   }
}
