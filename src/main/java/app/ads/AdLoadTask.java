/*
 * Runnable that defers one of two calls to whichever thread runs it, chosen by mode. Mode 0 loads
 * an ad through RewardedInterstitialLoader; any other value dispatches an ad event through
 * AdEventDispatcher. The four Object fields are untyped slots whose meaning depends on mode, and
 * run casts them to the types its branch needs.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import l5.AdEvent;
import l5.AdEventDetails;
import l5.AdEventDispatcher;
import l5.AdEventListener;
import com.google.android.gms.ads.AdLoadCallback;
import l5.CrashReporter;
import l5.RewardedInterstitialLoader;

public final class AdLoadTask implements Runnable {

    public final int mode;
    /**
     * Read only in mode 0, where it must be a Context; the event branch ignores it.
     */
    public final Object context;

    /**
     * In mode 0 these hold the ad unit id String, the AdRequest and the AdLoadCallback; otherwise
     * the AdEvent, AdEventDetails and AdEventListener, so a mode that does not match the values
     * makes the casts in run throw ClassCastException.
     */
    public final Object adUnitId;
    public final Object adRequest;
    public final Object callback;

    public AdLoadTask(Object context, Object adUnitId, Object adRequest, Object callback, int
            mode) {
        this.mode       = mode;

        this.context    = context;
        this.adUnitId   = adUnitId;
        this.adRequest  = adRequest;
        this.callback   = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                AdEvent event = (AdEvent) this.adUnitId;
                AdEventDetails details = (AdEventDetails) this.adRequest;
                AdEventListener listener = (AdEventListener) this.callback;
                AdEventDispatcher.dispatch(event, details, listener);
                return;
            case 0:
                Context context = (Context) this.context;
                String adUnitId = (String) this.adUnitId;
                AdRequest adRequest = (AdRequest) this.adRequest;
                AdLoadCallback callback = (AdLoadCallback) this.callback;

                try {
                    new RewardedInterstitialLoader(context, adUnitId).load(adRequest, callback);
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the load is reported under
                    // "RewardedInterstitialAd.load" instead of escaping run; other exceptions
                    // still propagate to the executing thread.
                    CrashReporter.forContext(context).report(e, "RewardedInterstitialAd.load");
                }
        }
    }
}
