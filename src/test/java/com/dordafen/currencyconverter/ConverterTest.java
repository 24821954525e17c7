/*
 * Robolectric tests drive the converter screens (MainActivity, CurrencySelector, SettingsActivity,
 * GraphActivity and MapActivity) and check AppSettings' formatting and name lookup. Before each
 * test, setUp loads the fixtures, removes the saved home currency, favourites and language,
 * records BASE_URL and fills AppSettings' static fields from MyApplication. Activities opened for
 * a result are built from the captured intent, and their outcome is handed back with
 * receiveResult. Network screens run against a local server on port 18089 and are polled with
 * Fixtures.settle until they finish loading. tearDown restores BASE_URL, because the rate-history
 * test points it at an unused loopback port.
 */
package com.dordafen.currencyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordafen.travel.Fixtures;
import com.dordafen.travel.MyApplication;
import com.dordafen.travel.SettingsActivity;
import com.dordafen.travel.amsterdam.R;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.currency.AppSettings;
import app.currency.PriceMarkerView;
import server.ReplacementServer;

/** The currency converter: conversion, currency list, home currency, rate history and exchange offices. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    /**
     * BASE_URL as read in setUp. The rate-history test overwrites the config value, and tearDown
     * writes this one back so later tests reach the server again.
     */
    String baseUrl;

    /** What the home grid's converter tile ("xe" in TabMainFragment) does before it opens MainActivity. */
    static void fillAsTheTile() throws Exception {
        // AppSettings keeps its state in static fields that live across tests, so each test
        // refills them here. getInstance is called before any field is assigned.
        MyApplication app = Fixtures.app();
        AppSettings.getInstance();
        AppSettings.prefs = MyApplication.prefs;
        AppSettings.prefsEditor = MyApplication.prefsEditor;
        AppSettings.defaultLang = MyApplication.systemLanguage;
        AppSettings.localCurrency = MyApplication.config.getString("currency_name");
        // cachedData is rebuilt on every call from the database's cached "x" and "c" entries, each
        // parsed as a JSON object. A test that sets it to null therefore does not affect the next
        // test.
        AppSettings.cachedData = new JSONObject();
        AppSettings.cachedData.put("x", new JSONObject(app.getDatabase().getCachedData("x")));
        AppSettings.cachedData.put("c", new JSONObject(app.getDatabase().getCachedData("c")));
    }

    /**
     * Throws if the id is missing from the activity or names a view that is not a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        Fixtures.store();
        // A pick saved by the settings test ("curr_from" = GBP) or a starred favourite would
        // otherwise change the default currencies and the list order in later tests. commit writes
        // synchronously, so the removal is done before any activity starts.
        MyApplication.prefs.edit().remove("curr_from").remove("curr_favs").remove("lang").commit();
        // Read before fillAsTheTile runs, so the value recorded is the configured one.
        baseUrl = MyApplication.config.getString("BASE_URL");
        fillAsTheTile();
    }

    @After
    public void tearDown() throws Exception {
        MyApplication.config.put("BASE_URL", baseUrl);
    }

    @Test
    public void converterConvertsTheLocalCurrencyAndTakesThePickedOne() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("EUR", text(a, R.id.fromCode));
        assertEquals("Euro", text(a, R.id.fromName));
        assertEquals("USD", text(a, R.id.toCode));
        // Rates are relative to a common base: EUR is 0.92 and USD is 1, so 1000 / 0.92 =
        // 1086.956… and is shown as "1 086.96". One EUR is 1 / 0.92 ≈ 1.087, shown with two
        // decimals as 1.09.
        a.amountView.setText("1000");
        assertEquals("1 086.96 USD", text(a, R.id.result));
        assertEquals("1 EUR = 1.09 USD", text(a, R.id.rate));

        // Tapping the target row opens the selector for a result. The selector is built from the
        // captured intent, and the GBP row is clicked by its index in visibleCodes.
        a.findViewById(R.id.toRow).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        CurrencySelector s = Robolectric.buildActivity(CurrencySelector.class, pick.intent).setup().get();
        ((ListView) s.findViewById(R.id.currencies)).performItemClick(null, s.adapter.visibleCodes.indexOf("GBP"), 0);
        assertTrue(s.isFinishing());
        // The selector's result code and intent are handed to the converter. 854.35 GBP means the
        // fixture's GBP rate is about 0.786, since 1086.956 × 0.786 ≈ 854.35.
        shadowOf(a).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("854.35 GBP", text(a, R.id.result));
        // A pick made from the converter only changes the target currency. It is not saved as the
        // home currency; only the settings path saves it (see the next test).
        assertNull(MyApplication.prefs.getString("curr_from", null));
    }

    @Test
    public void settingsSaveThePickAsTheHomeCurrencyThatTheConverterUses() {
        // With the tile's cached data cleared, the settings path runs without it. The assertions
        // below show the pick is still saved.
        AppSettings.cachedData = null;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content2);
        // The preference's click listener is called directly, and the selector it starts is read
        // back as the next activity started for a result.
        f.findPreference("currPref").getOnPreferenceClickListener().onPreferenceClick(f.findPreference("currPref"));
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CurrencySelector.class.getName(), open.getComponent().getClassName());

        CurrencySelector s = Robolectric.buildActivity(CurrencySelector.class, open).setup().get();
        ((ListView) s.findViewById(R.id.currencies)).performItemClick(null, s.adapter.visibleCodes.indexOf("GBP"), 0);
        assertTrue(s.isFinishing());
        // The pick from settings is stored under "curr_from", and a converter opened afterwards
        // uses it as its target currency.
        assertEquals("GBP", MyApplication.prefs.getString("curr_from", null));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("GBP", text(a, R.id.toCode));
    }

    @Test
    public void currencyListPutsFavouritesFirstSearchesAndSavesTheStar() throws Exception {
        // JPY is a favourite before the list opens. Favourites are listed first, and the other
        // currencies keep their order.
        MyApplication.prefs.edit().putStringSet("curr_favs", Collections.singleton("JPY")).commit();
        AppSettings.selectingCurrency = true;
        CurrencySelector s = Robolectric.buildActivity(CurrencySelector.class).setup().get();
        ListView list = s.findViewById(R.id.currencies);
        assertEquals(Arrays.asList("JPY", "EUR", "USD", "GBP", "CHF"), s.adapter.visibleCodes);
        // Only the first favourite row and the first non-favourite row show a section header; row
        // 2 returns null because its header is hidden.
        assertEquals("Favorites", section(s, list, 0));
        assertEquals("Currencies", section(s, list, 1));
        assertNull(section(s, list, 2));

        // Row 3 is GBP. Starring it adds it to the saved set and moves it to the top of the
        // favourites, ahead of JPY.
        s.adapter.getView(3, null, list).findViewById(R.id.favButton).performClick();
        assertEquals(new HashSet<>(Arrays.asList("JPY", "GBP")), MyApplication.prefs.getStringSet("curr_favs", null));
        assertEquals(Arrays.asList("GBP", "JPY", "EUR", "USD", "CHF"), s.adapter.visibleCodes);

        TextView search = s.findViewById(R.id.search);
        // Filtering is applied after a delay, so each query is followed by a settle. "yen" matches
        // JPY by name, and "gb" matches GBP's code regardless of case. No section header shows
        // while a search is active.
        search.setText("yen");
        Fixtures.settle(200);
        assertEquals(Arrays.asList("JPY"), s.adapter.visibleCodes);
        assertNull(section(s, list, 0));
        search.setText("gb");
        Fixtures.settle(200);
        assertEquals(Arrays.asList("GBP"), s.adapter.visibleCodes);
        search.setText("");
        Fixtures.settle(200);
        // Clearing the search brings back all five currencies.
        assertEquals(5, s.adapter.getCount());
    }

    static String section(CurrencySelector s, ListView list, int position) {
        TextView section = s.adapter.getView(position, null, list).findViewById(R.id.section);
        // Returns null when the row has no visible section header, so callers can check that a
        // header is absent.
        return section.getVisibility() == View.VISIBLE ? section.getText().toString() : null;
    }

    @Test
    public void amountsAreGroupedWithDecimalsThatGrowForSmallValuesAndNamesAreLocalized() throws Exception {
        // Thousands are grouped with a space, and values from 1 up keep two decimals. Smaller
        // values keep as many decimals as their leading digits need (0.0123 and 0.00000001), and
        // zero prints as a bare "0".
        assertEquals("1 234.50", AppSettings.formatAmount(1234.5));
        assertEquals("1 234 567.89", AppSettings.formatAmount(1234567.891));
        assertEquals("5.00", AppSettings.formatAmount(5));
        assertEquals("100.00", AppSettings.formatAmount(100));
        assertEquals("0.0123", AppSettings.formatAmount(0.0123));
        assertEquals("0.00000001", AppSettings.formatAmount(0.00000001));
        assertEquals("0", AppSettings.formatAmount(0));
        // convert divides by the source rate and multiplies by the target rate: 1000 EUR is 1000 /
        // 0.92 × 157.3 JPY.
        assertEquals(1000 / 0.92 * 157.3, MainActivity.convert(1000, "EUR", "JPY"), 1e-9);

        JSONObject euro = new JSONObject("{'name':'Евро','name_en':'Euro','name_de':'Euro (de)'}");
        AppSettings settings = AppSettings.getInstance();
        MyApplication.prefs.edit().putString("lang", "ru").commit();
        // Russian uses the plain "name" field and German uses "name_de". French has no field of
        // its own and falls back to "name_en"; without "name_en" the lookup falls back to "name".
        assertEquals("Евро", settings.getLocalizedName(euro));
        MyApplication.prefs.edit().putString("lang", "de").commit();
        assertEquals("Euro (de)", settings.getLocalizedName(euro));
        MyApplication.prefs.edit().putString("lang", "fr").commit();
        assertEquals("Euro", settings.getLocalizedName(euro));
        assertEquals("Евро", settings.getLocalizedName(new JSONObject("{'name':'Евро'}")));
    }

    @Test
    public void rateHistoryIsDrawnWithTheLatestRateOnTheMarker() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.graphButton).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // The server starts only after the intent is captured, so the tap itself needs no network.
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            GraphActivity g = Robolectric.buildActivity(GraphActivity.class, open).setup().get();
            // Polls for up to 300 × 50 ms until the chart has data.
            for (int i = 0; i < 300 && g.chart.getData() == null; i++)
                Fixtures.settle(50);
            assertEquals(View.GONE, g.findViewById(R.id.progressBarGraph).getVisibility());
            LineDataSet set = g.chart.getData().getDataSetByIndex(0);
            // Thirty history points are drawn. The last point is highlighted, and its marker shows
            // the latest EUR→USD rate, 1 / 0.92, with the same formatting the converter uses.
            assertEquals(30, set.getEntryCount());
            assertEquals(set.getXMax(), g.chart.getHighlighted()[0].getX(), 0);
            assertEquals(AppSettings.formatAmount(1 / 0.92), ((PriceMarkerView) g.chart.getMarker()).contentText.getText().toString());
        } finally {
            server.stop();
        }
        // With the server stopped and BASE_URL at loopback port 9, the load fails. The progress
        // bar still hides, and the chart stays without data.
        MyApplication.config.put("BASE_URL", "http://127.0.0.1:9/");
        GraphActivity g = Robolectric.buildActivity(GraphActivity.class, open).setup().get();
        for (int i = 0; i < 300 && g.findViewById(R.id.progressBarGraph).getVisibility() != View.GONE; i++)
            Fixtures.settle(50);
        assertEquals(View.GONE, g.findViewById(R.id.progressBarGraph).getVisibility());
        assertNull(g.chart.getData());
    }

    @Test
    public void exchangeOfficesAreMarkedOnTheMapAndARefusalClosesIt() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.mapButton).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            // Location permission is granted before the map starts, so it loads the offices at
            // once; six markers come back.
            shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            MapActivity m = Robolectric.buildActivity(MapActivity.class, open).setup().get();
            for (int i = 0; i < 300 && m.findViewById(R.id.progressBarMap).getVisibility() != View.GONE; i++)
                Fixtures.settle(50);
            assertEquals(6, m.map.getMarkers().size());
            assertEquals("Kalverstraat Exchange", m.map.getMarkers().get(0).getTitle());
        } finally {
            server.stop();
        }
        // The second map starts without the permission and asks for it. The refusal is delivered,
        // then the activity is paused and resumed before the latest dialog is dismissed.
        shadowOf(Fixtures.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, open).setup();
        Fixtures.settle(100);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
        c.get().onRequestPermissionsResult(MapActivity.LOCATION_PERMISSION_REQUEST_CODE,
            new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_DENIED });
        c.pause().resume();
        Fixtures.settle(100);
        ShadowDialog.getLatestDialog().dismiss();
        Fixtures.settle(100);
        // Dismissing the dialog after a refusal leaves the activity finishing.
        assertTrue(c.get().isFinishing());
    }
}
