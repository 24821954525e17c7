package com.dordafen.travel;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The ad result is kept in downloadActivity.pendingTask, and both callbacks are attached through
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
     * pendingTask is assigned before c and d are called through it, and c is registered before d
     * is invoked with the activity.
     */
    @Override
    public final void onAdLoaded(RewardedAd result) {
        RewardedAd up = (RewardedAd) result;

        downloadActivity.pendingTask = up;

        Log.d("DL", "Ad was loaded.");
        downloadActivity.pendingTask.setFullScreenContentCallback(new FullScreenAdCallback(this));
        downloadActivity.progressText.setText("");
        downloadActivity.progressBar.setIndeterminate(false);
        downloadActivity.pendingTask.show(activity, new RewardEarnedListener(this));
    }

    /**
     * On failure pendingTask is cleared, the state is reset, and the download starts anyway.
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        Log.d("DL", (String) error.getMessage());
        downloadActivity.pendingTask = null;
        downloadActivity.resetState();
        downloadActivity.startDownload();
    }

}
