package com.dordafen.travel;

import android.app.Activity;
import android.util.Log;

/**
 * The ad result is kept in downloadActivity.pendingTask, and both callbacks are attached through
 * that field.
 */
public final class DownloadAdCallback extends n4.b_2 {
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
    public final void t(Object result) {
        u4.b_2 up = (u4.b_2) result;

        downloadActivity.pendingTask = up;

        Log.d("DL", "Ad was loaded.");
        downloadActivity.pendingTask.c(new FullScreenAdCallback(this));
        downloadActivity.progressText.setText("");
        downloadActivity.progressBar.setIndeterminate(false);
        downloadActivity.pendingTask.d(activity, new RewardEarnedListener(this));
    }

    /**
     * On failure pendingTask is cleared, the state is reset, and the download starts anyway.
     */
    @Override
    public final void r(d4.j_2 error) {
        Log.d("DL", (String) error.q);
        downloadActivity.pendingTask = null;
        downloadActivity.resetState();
        downloadActivity.startDownload();
    }

}
