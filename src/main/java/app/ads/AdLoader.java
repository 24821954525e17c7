/*
 * Entry point for loading an ad. It validates its arguments on the main thread and initializes
 * flags. It then either hands the load to a background executor as an AdLoadTask or loads directly
 * on the calling thread. Subclasses expose the loaded ad's response info and show it in an
 * Activity.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

import k4.ClientRegistry;

import l5.AdExecutors;
import l5.AdFlags;
import com.google.android.gms.ads.AdLoadCallback;
import l5.AdSwitches;
import l5.RewardedInterstitialLoader;

public abstract class AdLoader {

  public static void load(final Context context, final String
          adUnitId, final AdRequest adRequest, final
                          AdLoadCallback callback) {

    // These checks run before either path, so a null context or ad unit id, or a call off the main
    // thread, fails at once even when the load itself would run in the background.
    Preconditions.checkNotNull(context, "Context cannot be null.");
    Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
    Preconditions.checkMainThread("#008 Must be called on the main UI thread.");

    // Initialization comes first because the flag store is read just below.
    AdFlags.initialize(context);

    // Both the switch and the stored flag must be on for the background path; if either is off,
    // control falls through to the direct load at the end.
    if(AdSwitches.backgroundLoad.get())  {

      if (ClientRegistry.instance.flagStore.get(AdFlags.backgroundLoading)) {
        // load on the background executor instead of the calling thread
        // Mode 0 selects the ad-loading branch in AdLoadTask.run.
        Executor executor = AdExecutors.background;
        AdLoadTask task = new AdLoadTask(context, adUnitId,
                adRequest, callback, 0);
        executor.execute(task);

        return;
      }
    }
    RewardedInterstitialLoader loader = new RewardedInterstitialLoader(context, adUnitId);
    loader.load(adRequest, callback);
  }

  public abstract ResponseInfo getResponseInfo();

  public abstract void showAd(Activity activity);

}
