/*
 * Tests the remove-ads purchase, the interstitial, app-open and rewarded ads with their purchase
 * gates, and the offline-map download, all on Robolectric. Tests reach the app through static
 * state: MyApplication prefs, MobileAds.lastRequest (the last ad request made, or null), and the
 * download id kept under "dlid". Events posted on the EventBus are collected in events once a test
 * registers, and tearDown unregisters. Time-driven behaviour is checked by advancing the main
 * looper by exact amounts, so the order of idles and assertions matters.
 */
package com.dordafen.travel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dordafen.travel.amsterdam.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.ReplacementServer;

/** The remove-ads purchase (billing stand-in), the ads and their gates, and the offline-map download. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Synchronized, so events posted from any thread can be added while the test thread reads the
     * list.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // Reset before and after each test, because MainIntroActivity keeps this flag in a static
        // field that outlives a single test.
        MainIntroActivity.introShown = true;
        MobileAds.lastRequest = null;
    }

    @After
    public void tearDown() {
        MainIntroActivity.introShown = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.name);
    }

    /**
     * Builds the home screen through its full create, start and resume sequence, then lets it
     * settle for 500 ms so the grid is filled before tiles are looked up.
     */
    static ActivityController<MainIntroActivity> home() throws Exception {
        Fixtures.store();
        ActivityController<MainIntroActivity> controller = Robolectric.buildActivity(MainIntroActivity.class).setup();
        Fixtures.settle(500);
        return controller;
    }

    /** The home grid's shown tiles of that chapter id. */
    static ArrayList<View> tiles(Activity activity, String id) {
        ArrayList<View> out = new ArrayList<>();
        // findViewsWithText matches content descriptions that contain the text, ignoring case, so
        // any tile whose description includes the id is returned.
        activity.findViewById(R.id.rows).findViewsWithText(out, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out;
    }

    static boolean purchased() {
        // A missing pref counts as not purchased.
        return MyApplication.prefs.getBoolean("removeadspurchased", false);
    }

    @Test
    public void unpaidKeepsAdsAndThePremiumTileWhateverThePrefSays() throws Exception {
        ActivityController<MainIntroActivity> controller = home();
        MainIntroActivity home = controller.get();
        View premium = tiles(home, "premium").get(0);
        // The tile's parent is the view whose visibility the purchase state changes, so that view
        // is checked rather than the tile itself.
        assertEquals(View.VISIBLE, ((View) premium.getParent()).getVisibility());

        premium.performClick();
        assertTrue(home.purchaseInProgress);
        // The purchase flow finishes when the queued main-thread work runs, and that clears
        // purchaseInProgress.
        ShadowLooper.idleMainLooper();
        assertFalse(home.purchaseInProgress);

        // the settings entry: its "premium" result brings the purchase up on the home screen
        tiles(home, "settings").get(0).performClick();
        // The settings screen is started for a result, so its intent is taken from the shadow and
        // its result fed back to the home screen by hand.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        SettingsTest.click(screen, "premiumPref");
        shadowOf(home).receiveResult(settings.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(home.purchaseInProgress);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ((View) premium.getParent()).getVisibility());

        // a stored flag passes nothing: the purchase query on the return to the app resets it
        MyApplication.prefsEditor.putBoolean("removeadspurchased", true).commit();
        // A pause followed by a resume counts as a return to the app and queries purchases again.
        // With no purchase present, that query clears the stored flag.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(purchased());
        Fixtures.app().showAdIfNeeded(home);
        assertNotNull(MobileAds.lastRequest);
    }

    @Test
    public void aTestSetPurchaseRemovesThePremiumTileAndTheAds() throws Exception {
        // The purchase is installed before the home screen is built, so the first purchase query
        // already sees it.
        BillingClient.setPurchasesForTests(Fixtures.app(), Collections.singletonList(new Purchase(
                "{\"productId\":\"travelguide_remove_ads\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":false}", "")));
        // Registered before home() so that the "removeadspurchased" event posted during startup is
        // caught.
        EventBus.getDefault().register(this);
        ActivityController<MainIntroActivity> controller = home();
        MainIntroActivity home = controller.get();
        assertTrue(purchased());
        assertTrue(events.contains("removeadspurchased"));
        assertEquals(0, tiles(home, "premium").size());
        assertEquals(1, tiles(home, "settings").size());
        // the next return to the app finds the purchase acknowledged and keeps the flag
        MyApplication.prefsEditor.putBoolean("removeadspurchased", false).commit();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(purchased());

        Fixtures.app().showAdIfNeeded(home);
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // A purchase turns the download button from the watch-a-video offer into a plain download,
        // and clicking it adds nothing to the greklam container and makes no ad request.
        assertEquals(download.getString(R.string.download_offline), download.watchVideoButton.getText().toString());
        download.watchVideoButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewGroup) download.findViewById(R.id.greklam)).getChildCount());
        assertNull(MobileAds.lastRequest);
    }

    @Test
    public void interstitialRetriesAfterAFailedLoadAndShowsEveryOtherCall() {
        MyApplication app = Fixtures.app();
        // The first idle runs the startup load; lastRequest is then cleared so that only the retry
        // is seen.
        ShadowLooper.idleMainLooper();
        MobileAds.lastRequest = null;
        // No new request after 29 s, but one after 30 s in total: the retry is scheduled exactly
        // 30 s after the load.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(MobileAds.lastRequest);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(MobileAds.lastRequest);

        int[] shown = {0};
        // The ad replaced here only counts show calls, so no real ad has to be loaded.
        app.interstitialAd = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        };
        for (int i = 0; i < 3; i++)
            app.showAdIfNeeded(null);
        // Three calls and two shows, with shows on every other call, means the first and third
        // calls show.
        assertEquals(2, shown[0]);

        MyApplication.prefsEditor.putBoolean("removeadspurchased", true).commit();
        // This fourth call would be a skipped turn anyway; the purchase gate is shown by the fifth
        // call, which neither shows an ad nor requests a new one while the ad is null.
        app.showAdIfNeeded(null);
        app.interstitialAd = null;
        MobileAds.lastRequest = null;
        app.showAdIfNeeded(null);
        assertEquals(2, shown[0]);
        assertNull(MobileAds.lastRequest);
    }

    @Test
    public void appOpenAdLoadsWhenTheProcessComesToTheForegroundUnlessPurchased() {
        // the process lifecycle (androidx.startup, static per sandbox) works for the first test of a run that sets it up: keep it the only one
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dordafen.travel.amsterdam.androidx-startup");
        ShadowLooper.idleMainLooper();
        MyApplication.prefsEditor.putBoolean("removeadspurchased", true).commit();
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNull(MobileAds.lastRequest);
        first.pause().stop();
        // Idling 1 s passes the 700 ms delay, so the process counts as in the background before
        // the next activity brings it back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the process goes to the background 700 ms later

        MyApplication.prefsEditor.putBoolean("removeadspurchased", false).putInt("GDPR", 999).commit();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // With the stored GDPR value, the app-open request carries npa "1" in the AdMob network
        // extras.
        assertEquals("1", MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void offlineMapDownloadStartsAfterTheRewardedAdCancelsAndResetsOnFailure() {
        DownloadManager dm = (DownloadManager) Fixtures.app().getSystemService(Activity.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))); // the shadow's first id is 0, "no download" here
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity download = controller.get();
        assertEquals(download.getString(R.string.watch_video_to_download), download.watchVideoButton.getText().toString());
        download.watchVideoButton.performClick();
        assertEquals(download.getString(R.string.loading_video), download.progressText.getText().toString());
        ShadowLooper.idleMainLooper();

        // Default 0 here; the id read is the one the download screen stored after the rewarded
        // flow ended.
        long id = MyApplication.prefs.getLong("dlid", 0);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        // The download URL is the configured BASE_URL with "uploads/offline.tar" appended.
        assertEquals(MyApplication.config.optString("BASE_URL") + "uploads/offline.tar", shadowOf(request).getUri().toString());
        assertEquals(download.getString(R.string.downloading_offline), download.progressText.getText().toString());
        assertEquals(1, ((ViewGroup) download.findViewById(R.id.greklam)).getChildCount());
        assertEquals(View.VISIBLE, download.progressBar.getVisibility());

        download.cancelButton.performClick();
        assertNull(shadowOf(dm).getRequest(id));
        // The -1 default tells a stored 0 apart from a missing key, so this checks that cancel
        // wrote 0 back.
        assertEquals(0, MyApplication.prefs.getLong("dlid", -1));
        assertEquals(View.VISIBLE, download.watchVideoButton.getVisibility());

        download.watchVideoButton.performClick();
        ShadowLooper.idleMainLooper();
        long failed = MyApplication.prefs.getLong("dlid", 0);
        shadowOf(shadowOf(dm).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        // Delivering the failed id through a new intent makes the screen reset: the offer button
        // comes back and cancel is hidden.
        controller.newIntent(new Intent().putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        assertEquals(View.VISIBLE, download.watchVideoButton.getVisibility());
        assertEquals(View.GONE, download.cancelButton.getVisibility());
        download.findViewById(R.id.close).performClick();
        assertTrue(download.isFinishing());
    }

    @Test
    public void withoutARewardIdTheDownloadStartsAtOnceAndIsFollowedUntilTheScreenCloses() throws Exception {
        // With an empty reward id, no rewarded ad is involved and the click starts the download at
        // once, without idling the looper.
        MyApplication.rewardId = "";
        DownloadManager dm = (DownloadManager) Fixtures.app().getSystemService(Activity.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/")));
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity download = controller.get();
        // The live threads are noted before the click, so the poller it starts can be found as the
        // one new ProgressPoller.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        download.watchVideoButton.performClick();
        assertNotNull(shadowOf(dm).getRequest(MyApplication.prefs.getLong("dlid", 0)));
        assertEquals(download.getString(R.string.downloading_offline), download.progressText.getText().toString());
        Thread poller = null;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof DownloadActivity.ProgressPoller && !before.contains(t)) poller = t;
        assertTrue(poller.isAlive());
        controller.pause().stop().destroy();
        // Destroying the screen has to stop the poller; the join waits up to 2 s for it to end.
        poller.join(2000);
        assertFalse(poller.isAlive());
    }

    @Test
    public void finishedDownloadReachesTheScreenThroughTheAppAndIsExtracted() throws Exception {
        MyApplication app = Fixtures.app();
        DownloadManager dm = (DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/")));
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        controller.get().watchVideoButton.performClick();
        ShadowLooper.idleMainLooper();
        long id = MyApplication.prefs.getLong("dlid", 0);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);

        // the download manager's part: the file from the server, then the completion broadcast
        ReplacementServer server = ReplacementServer.start(18089);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            server.stop();
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast goes to the app, which is expected to reopen the download
        // screen; that started intent is then handed to the screen.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), reopen.getComponent().getClassName());

        EventBus.getDefault().register(this);
        controller.newIntent(reopen);
        // Polls in 100 ms steps, up to about 5 s, until extraction finishes and the screen closes,
        // then settles 200 ms more for the final events.
        for (int i = 0; i < 50 && !controller.get().isFinishing(); i++)
            Fixtures.settle(100);
        Fixtures.settle(200);
        assertTrue(app.hasOfflineMap());
        // After extraction the downloaded archive is deleted and "dlid" is reset to 0.
        assertFalse(new File(shadowOf(request).getDestination().getPath()).exists());
        assertEquals(0, MyApplication.prefs.getLong("dlid", -1));
        assertTrue(events.toString(), events.contains("offlinedl") && events.contains("offline-downloaded"));
    }
}
