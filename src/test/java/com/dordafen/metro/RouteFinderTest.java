/*
 * Tests route finding, route ordering, fares and label layout against the metro data read from the
 * server's update file. Before each test, loadMetro rebuilds the shared static AppState from that
 * file. Each test then calls route, which stores the endpoints in AppState, runs
 * ContentRepository.buildRoutes and reads the best route back from AppState.items. Because every
 * value passes through static state, a test that edits metroData (such as fare or the label test)
 * affects only later calls in the same test, since the next setUp reloads everything.
 */
package com.dordafen.metro;

import static org.junit.Assert.*;

import android.graphics.Rect;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Route finding and fares (ContentRepository) on the metro data the server ships. */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest {

    /** Loads the metro part of the update data the way UpdateProcessor does. */
    static void loadMetro() throws Exception {
        // The whole update file is read as UTF-8 from a path relative to the working directory, so
        // the test has to run from the project root.
        JSONObject update = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/update.json")), "UTF-8"));
        // Mode 0 is MODE_PRIVATE; a dedicated preferences file keeps these tests' prefs apart from
        // the app's.
        AppState.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("metro-test", 0);
        AppState.defaultLang = "en";
        // processMetroData runs while metroData holds only the "metro" object; rules and the price
        // table are attached afterwards.
        AppState.metroData = new JSONObject().put("metro", update.getJSONObject("metro"));
        AppState.getInstance().processMetroData();
        AppState.metroData.put("rules", update.getJSONArray("rules")).put("pricetable", update.getJSONObject("pricetable"));
    }

    /**
     * Returns null when buildRoutes finds nothing, so the callers' field reads then fail with a
     * NullPointerException rather than an assertion message.
     */
    static Route route(String from, String to) {
        AppState.fromStationId = from;
        AppState.toStationId = to;
        // buildRoutes is expected to fill AppState.items with routes, best first, and to set
        // AppState.selectedIndex.
        new ContentRepository(RuntimeEnvironment.getApplication(), from, to).buildRoutes();
        return AppState.items.isEmpty() ? null : AppState.items.get(0);
    }

    @Before
    public void setUp() throws Exception {
        loadMetro();
    }

    @Test
    public void routeAcrossTheTransferHasTimeAndFare() {
        Route r = route("1", "12");
        assertEquals(0, AppState.selectedIndex);
        assertEquals(Arrays.asList("1", "2", "11", "12"), r.rawRoute);
        assertEquals(1, r.transfers);
        // The three terms sum to 420 seconds, which is 7 minutes and gives the "00:07" time string
        // below.
        assertEquals(120 + 3 * 60 + 120, r.routeTime);
        assertEquals("00:07", r.time);
        assertTrue(r.price, r.price.startsWith("3") && r.price.endsWith("EUR"));
    }

    @Test
    public void routeOnOneLineHasNoTransfer() {
        // Going from 3 to 1 on one line passes through 2, so the route is two hops long with no
        // change of line.
        Route r = route("3", "1");
        assertEquals(Arrays.asList("3", "2", "1"), r.rawRoute);
        assertEquals(0, r.transfers);
        assertEquals(240, r.routeTime);
    }

    /**
     * Replaces the whole "rules" array in the shared metroData, and keeps the price table, then
     * prices the same route from 1 to 12 (one transfer) under those rules.
     */
    static String fare(String rules) throws Exception {
        AppState.metroData.put("rules", new JSONArray(rules));
        return route("1", "12").price;
    }

    @Test
    public void fareRules() throws Exception {
        assertEquals("3.40 EUR", route("1", "12").price);
        // an item price plus a charge per transfer (one transfer on this route)
        assertEquals("2.50 EUR", fare("[[[\"1\"],[{\"t\":\"x\",\"1\":\"2\"},{\"t\":\"x\",\"0\":\"0\",\"u\":\"transfer\",\"1\":0.5}]]]"));
        // a "#1" rule by station count: 3 stations, the transfer station counted once
        String byStations = "[[[\"#1\"],[{\"t\":\"x\",\"0\":\"%s\",\"m\":\">\",\"u\":\"st\",\"1\":2},{\"t\":\"x\",\"0\":\"%s\",\"m\":\"<\",\"u\":\"st\",\"1\":1}]]]";
        // Only the two filled-in values differ between this call and the next, so the change from
        // 2.00 to 1.00 EUR comes from them alone.
        assertEquals("2.00 EUR", fare(String.format(byStations, "2", "2")));
        assertEquals("1.00 EUR", fare(String.format(byStations, "9", "9")));
        // the price table between the zone's first and last station, and a free ride
        assertEquals("3.40 EUR", fare("[[[\"1\"],[{\"t\":\"x\",\"1\":\"TABLE\"}]]]"));
        // A "free" item gives the text "Free" in place of an amount and currency.
        assertEquals("Free", fare("[[[\"1\"],[{\"t\":\"x\",\"1\":\"free\"}]]]"));
    }

    @Test
    public void aRotatedLabelOfTwoLinesKeepsItsLinesAndHitBoxAtItsAnchor() throws Exception {
        JSONObject sloterdijk = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject("10");
        sloterdijk.put("station_name", "Слотер|дейк").put("r", 1);
        // Rerunning processMetroData after the edit recomputes this station's derived fields: the
        // label anchor x_t, the split lines in "t" and the "hotspots" strings.
        AppState.getInstance().processMetroData();
        int x = sloterdijk.getInt("x_t");
        JSONArray lines = sloterdijk.getJSONArray("t");
        assertEquals(2, lines.length());
        // The second label line starts at the anchor's x, just as the first one does.
        assertEquals(x, lines.getJSONObject(1).getInt("tx"));
        // the label's box, turned 45 degrees about the anchor, stays by the anchor
        Rect box = Rect.unflattenFromString(sloterdijk.getJSONArray("hotspots").getString(1));
        assertTrue(box.toShortString(), box.left > x - 100);
    }

    @Test
    public void routesAreOrderedAndSavedRouteRoundTrips() throws Exception {
        Route r = route("1", "12");
        Route copy = new Route();
        copy.fromJson(r.toJson());
        assertEquals(r.rawRoute, copy.rawRoute);
        assertEquals(r.time, copy.time);
        assertEquals(r.price, copy.price);
        assertEquals(r.transfers, copy.transfers);
        Route slow = new Route();
        slow.routeTime = r.routeTime + 1000;
        slow.transfers = 0;
        RouteComparator comparator = new RouteComparator();
        // A route 1000 s slower with no transfers still sorts after r. Only 60 s slower, it sorts
        // first. So one transfer outweighs 60 s of travel time but not 1000 s.
        assertTrue(comparator.compare(r, slow) < 0);
        slow.routeTime = r.routeTime + 60;
        assertTrue(comparator.compare(slow, r) < 0);
    }
}
