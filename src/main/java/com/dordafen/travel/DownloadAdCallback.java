package com.dordafen.travel;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The ad result is kept in downloadActivity.rewardedAd, and both callbacks are attached through
 * that field.
 */
public final class DownloadAdCallback extends RewardedAdLoadCallback {
    public final DownloadActivity downloadActivity;
    public final Activity activity;

    public DownloadAdCallback(DownloadActivity downloadActivity, Activity activity) {
        this.downloadActivity = downloadActivity;
        this.activity = activity;
    }

    /**
     * rewardedAd is assigned before setFullScreenContentCallback and show are called through
     * it, and the callback is registered before show is invoked with the activity.
     */
    @Override
    public final void onAdLoaded(RewardedAd result) {
        downloadActivity.rewardedAd = result;

        Log.d("DL", "Ad was loaded.");
        downloadActivity.rewardedAd.setFullScreenContentCallback(new FullScreenAdCallback(this));
        downloadActivity.progressText.setText("");
        downloadActivity.progressBar.setIndeterminate(false);
        downloadActivity.rewardedAd.show(activity, new RewardEarnedListener(this));
    }

    /**
     * On failure rewardedAd is cleared, the state is reset, and the download starts anyway.
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        Log.d("DL", error.getMessage());
        downloadActivity.rewardedAd = null;
        downloadActivity.resetState();
        downloadActivity.startDownload();
    }

}
