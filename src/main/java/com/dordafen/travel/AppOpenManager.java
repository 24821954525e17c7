/*
 * Loads and shows app-open ads for the whole process. The constructor registers it for every
 * activity's lifecycle callbacks, which keep currentActivity on the last started or resumed one,
 * and for process lifecycle events, whose ON_START shows a held ad or else starts a load. loadAd's
 * callback stores the ad and its load time together. showAdIfAvailable hands a fresh ad to
 * currentActivity, and dismissing it clears the ad and loads the next. The static isShowingAd is
 * the only state shared between instances.
 */
package com.dordafen.travel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Date;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public static boolean isShowingAd = false;
    /**
     * Host passed to show(); null after any activity is destroyed, until another one starts or
     * resumes.
     */
    public Activity currentActivity;
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public final MyApplication application;
    /**
     * Epoch milliseconds, set together with appOpenAd in onAdLoaded; isAdAvailable measures
     * freshness from it.
     */
    public long loadTime = 0;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // A true "removeadspurchased" preference stops all loading; a missing value counts as
        // false.
        if (MyApplication.prefs.getBoolean("removeadspurchased", false)) return;
        // Do not load an ad while a fresh one is still loaded.
        if (isAdAvailable()) {
            return;
        }

        String startupAdsId = MyApplication.startupAdsId;
        // With no ad unit id configured, no request is made.
        if (startupAdsId == null || startupAdsId.length() == 0) return;
        // A failed load only logs, so appOpenAd keeps its previous value and a later call tries
        // again.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Log.d("AppOpenManager", "onAppOpenAdLoaded");
                AppOpenManager.this.appOpenAd = ad;
                AppOpenManager.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AppOpenManager", "onAppOpenAdFailedToLoad: " + loadAdError.toString());
            }
        };
        AdRequest request;
        // Any stored GDPR value other than 999, including the default 1, gets a plain request;
        // only 999 adds the extras below.
        if (MyApplication.prefs.getInt("GDPR", 1) != 999) {
            AdRequest.Builder builder = new AdRequest.Builder();
            request =  builder.build();
        } else {
            Bundle extras = new Bundle();
            // The AdMob npa extra, which requests non-personalized ads.
            extras.putString("npa", "1");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = builder.build();
        }
        // Asynchronous: the ad arrives later through loadCallback, so isAdAvailable stays false
        // until then.
        AppOpenAd.load(this.application, MyApplication.startupAdsId, request, loadCallback);
    }

    /** Returns true if an ad is loaded and was loaded less than four hours ago. */
    public final boolean isAdAvailable() {
        // Strict comparison: an ad exactly 14400000 ms old already counts as expired.
        return appOpenAd != null && (new Date()).getTime() - loadTime < 14400000L;
    }

    /**
     * Shows the ad if one is available and none is showing; otherwise starts loading one.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            AppOpenManager.isShowingAd = false;
                            loadAd();
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // isShowingAd is static, so it blocks a second show from any path
                            // until onAdDismissedFullScreenContent resets it.
                            AppOpenManager.isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // While an ad is showing it is still held and fresh, so this loadAd call returns at
            // once.
            loadAd();
        }
    }

    // LifecycleObserver methods
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs when the process comes to the foreground; exceptions from showing are printed
        // rather than thrown out of the lifecycle callback.
        try {
            showAdIfAvailable();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("AppOpenManager", "onStart");
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference on any destroy, even of an activity that is not the current one.
        currentActivity = null;
    }
}
