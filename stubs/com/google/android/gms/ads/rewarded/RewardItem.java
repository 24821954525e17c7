// Stand-in (stubs/) for com.google.android.gms.ads.rewarded.RewardItem of Google Mobile Ads (not served).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
