// Stand-in (stubs/) for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback of Google Mobile Ads (not served).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
