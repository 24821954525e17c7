package com.dordafen.travel;

import android.util.Log;

public final class FullScreenAdListener extends androidx.activity.result.c_2 {
    public final AdLifecycleListener adListener;

    @Override
    public final void u() {
        // Clears the stored interstitial before loading a replacement, so the same instance is not
        // shown twice.
        this.adListener.app.interstitialAd = null;
        this.adListener.app.loadInterstitial();
        Log.d("TAG", "The ad was shown.");
    }

    @Override
    public final void q() {
        Log.d("TAG", "The ad was dismissed.");
    }

    @Override
    public final void s() {
        Log.d("TAG", "The ad failed to show.");
    }

    public FullScreenAdListener(AdLifecycleListener adLifecycleListener) {
        this.adListener = adLifecycleListener;
    }
}
