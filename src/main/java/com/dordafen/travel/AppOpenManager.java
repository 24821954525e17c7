package com.dordafen.travel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Date;

/**
 * Tracks activity callbacks to know which activity to show the ad over, and reacts to start events
 * through onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public static boolean isShowingAd = false;
    public Activity currentActivity;
    public f4.a_2 appOpenAd = null;
    public f4.a_2.a_3 loadCallback;
    public final MyApplication application;
    public long loadTime = 0;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        androidx.lifecycle.u_2.w.t.a(this);
    }

    public void loadAd() {
        // Nothing is loaded once ad removal has been purchased.
        if (MyApplication.prefs.getBoolean("removeadspurchased", false)) return;
        // Do not load an ad while a fresh one is still loaded.
        if (isAdAvailable()) {
            return;
        }

        String startupAdsId = MyApplication.startupAdsId;
        // A null or empty ad unit id disables loading entirely.
        if (startupAdsId == null || startupAdsId.length() == 0) return;
        loadCallback = new f4.a_2.a_3() {
            @Override
            public void t(Object o) {
                f4.a_2 appOpenAd = (f4.a_2) o;
                Log.d("AppOpenManager", "onAppOpenAdLoaded");
                AppOpenManager.this.appOpenAd = appOpenAd;
                // loadTime starts the window that isAdAvailable checks.
                AppOpenManager.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void r(d4.j_2 loadAdError) {
                // Failure is only logged. The next showAdIfAvailable call that finds no ad tries
                // loading again.
                Log.d("AppOpenManager", "onAppOpenAdFailedToLoad: " + loadAdError.toString());
            }
        };
        d4.e_2 request;
        // A stored GDPR value of 999 adds the extra "npa"="1" to the request. Any other value,
        // including the default 1, sends a plain request.
        if (MyApplication.prefs.getInt("GDPR", 1) != 999) {
            d4.e_2.a_2 builder = new d4.e_2.a_2();
            request =  new d4.e_2(builder);
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            d4.e_2.a_2 builder = new d4.e_2.a_2();
            builder.a(extras);
            request = new d4.e_2(builder);
        }
        f4.a_2.b(this.application, MyApplication.startupAdsId, request, loadCallback);
    }

    /** Returns true if an ad is loaded and was loaded less than four hours ago. */
    public final boolean isAdAvailable() {
        // 14400000 ms = 4 × 60 × 60 × 1000.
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
            androidx.activity.result.c_2 fullScreenContentCallback =
                    new androidx.activity.result.c_2() {
                        @Override
                        public void q() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            AppOpenManager.isShowingAd = false;
                            // Clearing the ad first lets loadAd get past its isAdAvailable check.
                            loadAd();
                        }
                        @Override
                        public void s() {}
                        @Override
                        public void u() {
                            // isShowingAd is static, so it blocks a second show from any path
                            // until q resets it.
                            AppOpenManager.isShowingAd = true;
                        }
                    };
            appOpenAd.c(fullScreenContentCallback);
            // Shown over the most recently started or resumed activity.
            appOpenAd.d((Activity) currentActivity);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    // LifecycleObserver methods
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Any exception from showing or loading is swallowed here so a start event never crashes.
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
        // Cleared on any destroy so no destroyed activity stays referenced.
        currentActivity = null;
    }
}
