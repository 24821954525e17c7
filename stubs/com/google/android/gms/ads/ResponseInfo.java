// Stand-in (stubs/) for com.google.android.gms.ads.ResponseInfo of Google Mobile Ads (not served); named only by
// the library copy app.ads.AdLoader.
package com.google.android.gms.ads;

public final class ResponseInfo {
}
