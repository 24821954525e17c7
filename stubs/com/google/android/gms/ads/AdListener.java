// Stand-in (stubs/) for com.google.android.gms.ads.AdListener of Google Mobile Ads (not served).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
