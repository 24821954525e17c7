// Stand-in (stubs/) for com.google.android.gms.ads.initialization.OnInitializationCompleteListener of Google Mobile Ads (not served).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
