// Stand-in (stubs/) for com.google.android.gms.ads.initialization.InitializationStatus of Google Mobile Ads (not served).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
