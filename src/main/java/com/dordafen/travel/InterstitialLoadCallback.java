package com.dordafen.travel;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The interstitial load callback of MyApplication.loadInterstitial. It holds the app, which
 * FullScreenAdListener reaches through it to clear and reload the interstitial.
 */
public abstract class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final MyApplication app;

    public InterstitialLoadCallback(MyApplication app) {
        this.app = app;
    }
}
