// Stand-in (stubs/) for com.google.android.gms.ads.MobileAds of Google Mobile Ads (not served; an ad service is
// not rebuilt). Start-up completes at once; every ad load in this stand-in reports "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /** For tests only (not SDK API): the request of the latest ad load, so a test can read its extras. */
    public static AdRequest lastRequest;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Stand-in plumbing (not SDK API): records the request and gives the "no fill" error (code 3) every load reports. */
    public static LoadAdError noFill(AdRequest request) {
        lastRequest = request;
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN);
    }
}
