/*
 * Logs the life cycle of a full-screen interstitial ad. Once the ad has been shown, it drops the
 * app's reference to it and starts loading the next one, through the application held by the
 * InterstitialLoadCallback.
 */
package com.dordafen.travel;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenAdListener extends FullScreenContentCallback {
    public final InterstitialLoadCallback loadCallback;

    @Override
    public final void onAdShowedFullScreenContent() {
        // The reference is cleared before the next load begins, so the ad just shown is no longer
        // treated as the current one.
        this.loadCallback.app.interstitialAd = null;
        this.loadCallback.app.loadInterstitial();
        Log.d("TAG", "The ad was shown.");
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.");
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("TAG", "The ad failed to show.");
    }

    public FullScreenAdListener(InterstitialLoadCallback interstitialLoadCallback) {
        this.loadCallback = interstitialLoadCallback;
    }
}
