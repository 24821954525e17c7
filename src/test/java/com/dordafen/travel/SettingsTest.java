/*
 * Drives SettingsActivity's preference screen under Robolectric by calling each preference's click
 * or change listener directly, then checks what the listener left behind: stored preferences,
 * static fields on MyApplication and SettingsActivity, started intents, dialogs and popups. Every
 * test gets a freshly set-up activity from setUp, and tests that need stored update data
 * (articles, currency rates) call Fixtures.store first. The pref, click and change helpers all
 * find the platform PreferenceFragment in R.id.content2, so moving that fragment to another
 * container breaks every test here.
 */
package com.dordafen.travel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.dordafen.currencyconverter.CurrencySelector;
import com.dordafen.travel.amsterdam.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.currency.AppSettings;
import server.ReplacementServer;

/** Settings (the home grid's settings tile): language, theme and units, rating, contact, policy, GDPR, currency, premium, offline map. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept alongside the activity so a test can drive its lifecycle later, as the currency test
     * does with pause and resume.
     */
    ActivityController<SettingsActivity> controller;
    SettingsActivity activity;

    /**
     * setup() takes the activity through create, start and resume, so the preference fragment and
     * its listeners exist before any test looks up a key.
     */
    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns null when the fragment has removed the key; the premium test relies on that instead
     * of an exception.
     */
    static Preference pref(Activity a, String key) {
        return ((PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.content2)).findPreference(key);
    }

    /**
     * Calls the click listener rather than performing a UI click, then drains the main looper so
     * dialogs, popups and activity starts posted by the listener can be observed; a preference
     * without a click listener throws NullPointerException here.
     */
    static void click(Activity a, String key) {
        Preference p = pref(a, key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the listener's verdict: true lets the preference framework persist the value, false
     * rejects it, as the offline map switch does while no map file exists.
     */
    static boolean change(Activity a, String key, Object value) {
        Preference p = pref(a, key);
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    @Test
    public void languageChangeStoresItAndRestartsInTheNewLocale() throws Exception {
        // Stored data is needed so article 100 exists and its title can show that the database now
        // answers in the new language.
        Fixtures.store();
        assertTrue(change(activity, "langPref", "ru"));
        assertEquals("ru", MyApplication.prefs.getString("lang", ""));
        assertEquals("ru", MyApplication.currentLang);
        assertEquals("Амстердам", Fixtures.app().getDatabase().getArticle("100").title);
        assertTrue(activity.isFinishing());
        // The recorded starts are popped in the order they were made: the launcher with CLEAR_TOP
        // first, then the SettingsActivity restart; swapping these two calls swaps the assertions
        // below.
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(MainIntroActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building the restarted screen from the recorded intent checks that it really comes up in
        // the new locale and does not start yet another activity, which would loop.
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("ru", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNull(shadowOf(restarted).getNextStartedActivity());
    }

    @Test
    public void themeAndUnitsChangeNightModeAndTheFormats() {
        MyApplication app = Fixtures.app();
        // Worked numbers: 20 °C becomes 20 × 9 / 5 + 32 = 68 °F, and 2500 m is about 1.55 mi,
        // which the mile format shows rounded as "2 mi".
        assertEquals("+20°C", app.formatTemperature(20));
        assertEquals("2.5 km", app.formatDistance(2500));
        // The theme values are strings: "2" selects forced night mode and "0" follows the system,
        // as the asserts below expect.
        change(activity, "themePerf", "2");
        change(activity, "temp_f", true);
        change(activity, "dist_mi", true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("+68°F", app.formatTemperature(20));
        assertEquals("2 mi", app.formatDistance(2500));
        change(activity, "themePerf", "0");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void rateTheAppShowsTheDialogAndRatingOpensTheStore() {
        click(activity, "rateAppPref");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        // The positive button both disables the rating prompt in the APP_RATER preferences and
        // starts a VIEW intent at the store page for this package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE).getBoolean("DISABLED", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=com.dordafen.travel.amsterdam"));
    }

    @Test
    public void contactUsSendsAMailWithTheDeviceDetails() {
        click(activity, "contactUsPref");
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the mail
        // itself is read from that extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message so a broken device-details block shows in
        // full.
        assertTrue(text, text.contains("APP Package Name: com.dordafen.travel.amsterdam") && text.contains("\n Model: "));
        assertTrue(text, text.contains("APP Version Name: 1.0\n APP Version Code: 1"));
    }

    @Test
    public void privacyPolicyPopupLoadsThePolicyFromTheServer() throws Exception {
        click(activity, "policyPref");
        // popup and anchorView are static fields on SettingsActivity, shared by every test in this
        // JVM.
        assertTrue(SettingsActivity.popup.isShowing());
        WebView web = SettingsActivity.anchorView.findViewById(R.id.web);
        // The policy page is loaded after a delay, so nothing is loaded until the looper is
        // advanced by a second.
        assertNull(shadowOf(web).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(MyApplication.config.getString("BASE_URL") + "privacypolicy?appdsg", url);
        // The server starts only after the URL has been read, to check that the address the popup
        // built answers with 200 from the replacement server.
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the port bound for later
            // tests.
            server.stop();
        }
        SettingsActivity.anchorView.findViewById(R.id.back).performClick();
        // The back button also clears the static popup field, so a later open starts from null.
        assertNull(SettingsActivity.popup);
    }

    @Test
    public void gdprPopupStoresTheChoiceAndOnlyNoAddsNpaToAdRequests() {
        MyApplication app = Fixtures.app();
        click(activity, "gdprPref");
        assertTrue(app.gdprPopup.isShowing());
        // The visible texts are the failure message, so a missing yes-button label shows what was
        // on screen instead.
        assertTrue(Fixtures.texts(app.gdprView).toString(), Fixtures.texts(app.gdprView).contains(activity.getString(R.string.gdpr_yes)));
        app.gdprView.findViewById(R.id.learn).performClick();
        assertEquals(View.VISIBLE, app.gdprView.findViewById(R.id.less).getVisibility());
        // The first child of the scroll view is the providers text, shown once "learn" expands the
        // details.
        TextView providers = (TextView) ((ViewGroup) app.gdprView.findViewById(R.id.scrl)).getChildAt(0);
        assertEquals("No Internet Access", providers.getText().toString());

        // lastRequest is a static field recording the most recent ad request; clearing it first
        // makes the assertion see only the request made after this choice.
        MobileAds.lastRequest = null;
        app.gdprView.findViewById(R.id.yes).performClick();
        assertNull(app.gdprPopup);
        assertEquals(1, MyApplication.prefs.getInt("GDPR", 0));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertNull(MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));

        click(activity, "gdprPref");
        MobileAds.lastRequest = null;
        app.gdprView.findViewById(R.id.no).performClick();
        // "No" is stored as 999, not 1, and is the only choice that puts "npa" = "1" in the AdMob
        // network extras.
        assertEquals(999, MyApplication.prefs.getInt("GDPR", 0));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        Bundle extras = MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
    }

    @Test
    public void homeCurrencyPickedInTheSelectorIsSavedWithItsRate() throws Exception {
        Fixtures.store();
        // After Fixtures.store the home currency defaults to EUR.
        assertEquals("EUR", pref(activity, "currPref").getSummary());
        click(activity, "currPref");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CurrencySelector.class.getName(), pick.getComponent().getClassName());
        // The converter's cached data must already hold the "x" entry when the selector opens.
        assertTrue(AppSettings.cachedData.has("x"));
        Robolectric.buildActivity(CurrencySelector.class, pick).setup().get().select("GBP");
        // The pause and resume cycle is what the following asserts wait on to see the picked
        // currency in MyApplication.currencyFrom and the summary.
        controller.pause().resume();
        assertEquals("GBP", MyApplication.currencyFrom);
        assertEquals("GBP", pref(activity, "currPref").getSummary());
        assertEquals(0.786, MyApplication.prefs.getFloat("curr_k", 0), 1e-6);
        // Worked example: with a localRate of 1, converting 100 gives round(100 / 1 × 0.786) =
        // round(78.6) = 79.
        assertEquals(Math.round(100 / MyApplication.localRate * 0.786), Fixtures.app().convertCurrency(100), 1e-9);
    }

    @Test
    public void premiumEntryReturnsPremiumAndIsGoneOncePurchased() {
        click(activity, "premiumPref");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("premium", shadowOf(activity).getResultIntent().getStringExtra("result"));

        // commit() writes synchronously, so the purchase flag is stored before the new activity
        // builds its preferences and drops the premium entry.
        MyApplication.prefsEditor.putBoolean("removeadspurchased", true).commit();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(pref(again, "premiumPref"));
    }

    @Test
    public void offlineMapSwitchOpensTheDownloadUntilAMapExists() throws Exception {
        // Without a map file the switch is refused (false), the download screen is started, and
        // the stored value stays false.
        assertFalse(change(activity, "offlineMapPerf", true));
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.prefs.getBoolean("offlineMapPerf", false));

        // A one-byte file is enough, so only the file's existence decides the switch, not its
        // content.
        Files.write(new File(activity.getFilesDir(), "offline.map").toPath(), new byte[]{1});
        assertTrue(change(activity, "offlineMapPerf", true));
        assertTrue(MyApplication.prefs.getBoolean("offlineMapPerf", false));
        // Enabling the offline map with a file present sets the static offlineMapMode to 2.
        assertEquals(2, MyApplication.offlineMapMode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
