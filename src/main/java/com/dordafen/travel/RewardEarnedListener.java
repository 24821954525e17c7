/*
 * Runs when the user earns the rewarded ad's reward. It marks the DownloadActivity finished, so
 * FullScreenAdCallback skips its reset on dismissal, and starts the download.
 */
package com.dordafen.travel;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardEarnedListener implements OnUserEarnedRewardListener {
   public final DownloadAdCallback adCallback;

@Override
public final void onUserEarnedReward(RewardItem rewardItem) {
Log.d("DL", "The user earned the reward.");
      DownloadActivity activity = RewardEarnedListener.this.adCallback.downloadActivity;
      activity.finished = true;
      activity.startDownload();
   }

   public RewardEarnedListener(DownloadAdCallback adCallback) {
      this.adCallback = adCallback;
   }
}
