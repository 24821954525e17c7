// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: the loader behind RewardedInterstitialAd.load. Like every load of the ads stand-in it reports "no fill"
// (LoadAdError code 3) on the main thread.
package l5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public final class RewardedInterstitialLoader {
    public RewardedInterstitialLoader(Context context, String adUnitId) {
    }

    public void load(AdRequest request, final AdLoadCallback<?> callback) {
        final LoadAdError error = MobileAds.noFill(request);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
    }
}
