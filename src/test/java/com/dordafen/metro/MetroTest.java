/*
 * Robolectric tests cover the metro's scheme tab. They open the metro from the home grid tile or
 * from an article, build routes through the toolbar's station fields, and check route persistence,
 * the route panel, cancelling, station panels, locating, favourites, sharing and station schemes.
 * The static controllers home and metro are shared with MetroMapTest. tile builds the home screen
 * and returns the tile's intent, start builds the metro from an intent, and open chains the two.
 * tabs, tab and toolbar all read from metro, so they need one of those calls first. setUp clears
 * AppState's route and location statics, and tearDown destroys the metro and drops both
 * controllers.
 */
package com.dordafen.metro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.widget.ListView;
import android.content.Intent;
import android.location.Location;
import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.travel.Fixtures;
import com.dordafen.travel.MyApplication;
import com.dordafen.travel.amsterdam.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qozix.tileview.TileView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/** The metro (issue 15) opened from the home grid's metro tile on the server's metro data: the scheme tab's jobs. */
@RunWith(RobolectricTestRunner.class)
public class MetroTest {
    /**
     * The home screen is built lazily by tile, and tearDown sets it back to null, so each test
     * starts a fresh one.
     */
    static ActivityController<com.dordafen.travel.MainIntroActivity> home;
    /**
     * The current metro activity. Every lookup helper dereferences it, so each one needs open or
     * start to have run.
     */
    static ActivityController<MainIntroActivity> metro;

    @Before
    public void setUp() {
        // AppState's fields are static and outlive a test, so the route, the selection and both
        // locations are reset. Saved preferences are not cleared here.
        AppState.fromStationId = "";
        AppState.toStationId = "";
        AppState.selectedIndex = -1;
        AppState.items.clear();
        AppState.userLocation = null;
        AppState.lastLocation = null;
        MyApplication.lastLocation = null;
    }

    @After
    public void tearDown() {
        // leave returns early for an activity that is already destroyed, so a test may call it on
        // metro itself before this runs.
        if (metro != null) leave(metro.get());
        metro = null;
        home = null;
    }

    /** Pauses, stops and destroys an activity without idling the looper (the route markers pulse for ever). */
    static void leave(Activity activity) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // The check runs before any lifecycle call, so destroying an activity twice never reaches
        // the Instrumentation calls again.
        if (activity.isDestroyed()) return;
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        in.callActivityOnDestroy(activity);
    }

    /** The intent that a tap on the home grid's metro tile starts (the update stored as the download does). */
    static Intent tile() throws Exception {
        if (home == null) {
            // Builds home only once per test. The intro flag is set first, and the looper runs for
            // 300 ms so the grid can fill in before the tile is searched.
            Fixtures.store();
            com.dordafen.travel.MainIntroActivity.introShown = true;
            home = Robolectric.buildActivity(com.dordafen.travel.MainIntroActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        ArrayList<View> tiles = new ArrayList<>();
        // Finds the metro tile by its content description "14" and clicks the first match; this
        // throws if there is none. The tile starts the metro, and its intent is returned.
        home.get().getWindow().getDecorView().findViewsWithText(tiles, "14", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tiles.get(0).performClick();
        return shadowOf(home.get()).getNextStartedActivity();
    }

    static MainIntroActivity start(Intent intent) throws InterruptedException {
        metro = Robolectric.buildActivity(MainIntroActivity.class, intent).setup();
        // Gives the metro 800 ms to load its data and lay out the scheme.
        Fixtures.settle(800);
        return metro.get();
    }

    static MainIntroActivity open() throws Exception {
        return start(tile());
    }

    static TabBarFragment tabs() {
        // Returns null if the metro has no TabBarFragment.
        for (Fragment f : metro.get().getSupportFragmentManager().getFragments())
            if (f instanceof TabBarFragment) return (TabBarFragment) f;
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(int i) {
        // Looks up the tab by the tag its tab bar assigns to page i. The cast to T is unchecked,
        // so a caller that expects the wrong type fails at its own assignment.
        return (T) tabs().getChildFragmentManager().findFragmentByTag(tabs().tabTag(i));
    }

    static MetroToolbar toolbar() {
        return (MetroToolbar) metro.get().getSupportFragmentManager().findFragmentById(R.id.metro_toolbar);
    }

    /** Types into a station field and picks the first suggestion, as the user does. */
    static void pick(InstantAutoComplete field, String typed) throws InterruptedException {
        // Each step is followed by a settle: focus first, then the typed text, so the filter has
        // run before the dropdown is reopened.
        field.requestFocus();
        Fixtures.settle(200);
        field.setText(typed);
        Fixtures.settle(300);
        // The dropdown is closed and reopened so that the latest popup window holds the filtered
        // list.
        field.dismissDropDown();
        field.showDropDown();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Fixtures.settle(100);
        // Clicks the first suggestion, then waits for the route to be computed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Fixtures.settle(500);
    }

    static void route() throws InterruptedException {
        // From "Норд" to "Water" gives the route 1 → 2 → 11 → 12 used across these tests.
        pick(toolbar().fromInput, "Норд");
        pick(toolbar().toInput, "Water");
    }

    static List<String> texts(View v) {
        // Visible texts come from Fixtures; shown below also adds RouteView titles.
        return Fixtures.texts(v);
    }

    @Test
    public void metroOpensFromTheHomeTileAndKeepsTheRouteForTheNextVisit() throws Exception {
        open();
        MetroFragment scheme = tab(0);
        assertEquals(0, tabs().pager.getCurrentItem());
        // The scheme's base width is 1200 pixels.
        assertEquals(1200, scheme.tileMapView.getBaseWidth());
        route();
        // Leaving the metro saves the destination id (12) and the index of the current route (0).
        leave(metro.get());
        assertEquals("12", AppState.prefs.getString("to", ""));
        assertEquals(0, AppState.prefs.getInt("currentRoute", -1));

        // The in-memory route is cleared before a second visit, so the restored route can only
        // come from preferences.
        AppState.items.clear();
        AppState.fromStationId = AppState.toStationId = "";
        start(tile());
        assertEquals(Arrays.asList("1", "2", "11", "12"), AppState.items.get(0).rawRoute);
        assertEquals("Норд", toolbar().fromInput.getText().toString());
        assertEquals("Ватерлоплейн", toolbar().toInput.getText().toString());
        // "allstr" is stored as an empty string. The default "?" tells a missing key apart from an
        // empty one.
        assertEquals("", AppState.prefs.getString("allstr", "?"));
    }

    @Test
    public void getThereFromAnArticleRoutesBetweenTheNearestStations() throws Exception {
        // Builds home, whose activity serves as the context for the article intent.
        tile();
        // The user's position is set before the article opens. The route starts at station 1, the
        // one nearest this position.
        MyApplication.lastLocation = new Location("gps");
        MyApplication.lastLocation.setLatitude(52.402);
        MyApplication.lastLocation.setLongitude(4.933);
        String id = null;
        JSONObject articles = Fixtures.update().getJSONObject("articles");
        // Searches the update's articles for the one titled "De Kas" in English. If none matches,
        // id stays null.
        for (java.util.Iterator<String> k = articles.keys(); k.hasNext(); ) {
            String key = k.next();
            if (articles.getJSONObject(key).optString("title_en").equals("De Kas")) id = key;
        }
        Intent open = new Intent(home.get(), com.dordafen.travel.Article.class)
                .putExtra("article", Fixtures.app().getDatabase().getArticleJson(id)).putExtra("chapter", "5");
        Activity article = Robolectric.buildActivity(com.dordafen.travel.Article.class, open).setup().get();
        article.findViewById(R.id.metro_button).performClick();
        start(shadowOf(article).getNextStartedActivity());
        assertEquals("1", AppState.fromStationId);
        assertEquals("12", AppState.toStationId);
        assertEquals(Arrays.asList("1", "2", "11", "12"), AppState.items.get(0).rawRoute);
        assertEquals("Ватерлоплейн", toolbar().toInput.getText().toString());
    }

    /** The texts a view shows, with the rows that RouteView draws itself. */
    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // Stops at any view that is not VISIBLE, whether INVISIBLE or GONE, so its children are
        // skipped too.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        // RouteView draws its title itself, so the text is read from the field rather than from a
        // child TextView.
        if (v instanceof RouteView && ((RouteView) v).title.length() > 0) out.add(((RouteView) v).title);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** A tap on the scheme at a station's point. */
    static void tap(TileView view, JSONObject station) throws Exception {
        // Converts the station's scheme pixel to a screen point by scaling and subtracting the
        // scroll: x_p 600 at scale 0.5 with scrollX 100 lands at 200.
        float x = station.getInt("x_p") * view.getScale() - view.getScrollX();
        float y = station.getInt("y_p") * view.getScale() - view.getScrollY();
        // A press and a release 50 ms apart count as a short tap, and the settle afterwards lets
        // the panel open.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Fixtures.settle(500);
    }

    static JSONObject station(String id) throws Exception {
        // Throws a JSONException if the metro data has no station with that id.
        return AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(id);
    }

    @Test
    public void stationSearchSuggestsPicksAndSwaps() throws Exception {
        open();
        MetroToolbar bar = toolbar();
        // Pressing inside the empty field shows every station, six in all.
        bar.fromInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        assertTrue(bar.fromInput.isPopupShowing());
        assertEquals(6, bar.fromInput.getAdapter().getCount());
        // A partial name narrows the suggestions to two stations.
        bar.fromInput.setText("цент");
        Fixtures.settle(300);
        assertEquals(2, bar.fromInput.getAdapter().getCount());
        pick(bar.fromInput, "Rok");
        // "Rok" picks station 3, and the field shows its localized name.
        assertEquals("3", AppState.fromStationId);
        assertEquals("Рокин", bar.fromInput.getText().toString());
        pick(bar.toInput, "Water");
        assertEquals(Arrays.asList("3", "2", "11", "12"), AppState.items.get(0).rawRoute);
        assertEquals("54", bar.toLineMark.getText().toString());

        // Swapping exchanges the two fields and rebuilds the route in reverse.
        bar.rootView.findViewById(R.id.swap).performClick();
        Fixtures.settle(800);
        assertEquals("Ватерлоплейн", bar.fromInput.getText().toString());
        assertEquals("Рокин", bar.toInput.getText().toString());
        assertEquals(Arrays.asList("12", "11", "2", "3"), AppState.items.get(0).rawRoute);
    }

    @Test
    public void routePanelShowsTheStepsAndTheSchemeZoomsToTheRoute() throws Exception {
        open();
        MetroFragment scheme = tab(0);
        route();
        Fixtures.settle(500);
        View page = scheme.slideDownView.bigPager.getChildAt(0);
        // The first page of the route panel shows the distance, the travel time and the fare for
        // route 1 → 12.
        assertEquals("2.0 km", ((TextView) page.findViewById(R.id.km)).getText().toString());
        assertEquals("00:07", ((TextView) page.findViewById(R.id.time)).getText().toString());
        assertEquals("3.40 EUR", ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertEquals(Arrays.asList("Rokin", "Норд", "Центральный вокзал", "Transfer", "Line 54", "3 min", "Waterlooplein",
                "Центральный вокзал", "Ватерлоплейн"), shown(page.findViewById(R.id.route)));
        assertEquals(View.VISIBLE, scheme.fromMarker.getVisibility());
        assertEquals(View.VISIBLE, scheme.toMarker.getVisibility());
        assertEquals(View.VISIBLE, scheme.cancelRouteButton.getVisibility());
        TileView view = scheme.tileMapView;
        // After the route is built, the scheme zooms so that every station on it lies strictly
        // inside the view.
        for (String id : AppState.items.get(0).rawRoute) {
            float x = station(id).getInt("x_p") * view.getScale() - view.getScrollX();
            float y = station(id).getInt("y_p") * view.getScale() - view.getScrollY();
            assertTrue(id + " on screen", x > 0 && x < view.getWidth() && y > 0 && y < view.getHeight());
        }
        // the page's Map button shows the map tab, and the bottom bar highlights it
        page.findViewById(R.id.showMap).performClick();
        Fixtures.settle(300);
        assertEquals(1, tabs().pager.getCurrentItem());
        assertEquals(R.id.map, ((BottomNavigationView) tabs().getView().findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void clearingAFieldSoftCancelsAndTheCancelButtonClearsTheRoute() throws Exception {
        open();
        MetroFragment scheme = tab(0);
        route();
        InstantAutoComplete to = toolbar().toInput;
        to.requestFocus();
        Fixtures.settle(100);
        // A touch released at the right edge of the destination field clears only that field. The
        // start is kept, the selection drops to -1, and the destination marker and cancel button
        // hide.
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to.getRight() - 1, 5, 0));
        Fixtures.settle(300);
        assertEquals("1", AppState.fromStationId);
        assertEquals("", AppState.toStationId);
        assertEquals(-1, AppState.selectedIndex);
        assertEquals(View.VISIBLE, scheme.fromMarker.getVisibility());
        assertEquals(View.GONE, scheme.toMarker.getVisibility());
        assertEquals(View.GONE, scheme.cancelRouteButton.getVisibility());

        // Picking the destination again selects route 0. The cancel button then clears both ends,
        // the start field and the start marker.
        pick(to, "Water");
        assertEquals(0, AppState.selectedIndex);
        scheme.cancelRouteButton.performClick();
        Fixtures.settle(300);
        assertEquals("", AppState.fromStationId);
        assertEquals(-1, AppState.selectedIndex);
        assertEquals(View.GONE, scheme.fromMarker.getVisibility());
        assertEquals("", toolbar().fromInput.getText().toString());
        assertEquals(View.GONE, scheme.cancelRouteButton.getVisibility());
    }

    @Test
    public void hotSpotTapOpensTheStationPanel() throws Exception {
        // The user's position is set before the metro opens, so the panel can show the walking
        // distance (3.4 km to station 11, 6.6 km to station 10).
        AppState.userLocation = new Location("gps");
        AppState.userLocation.setLatitude(52.402);
        AppState.userLocation.setLongitude(4.933);
        open();
        MetroFragment scheme = tab(0);
        // Centraal Station: the transfer's two stations share one spot, the line 54 one answers
        tap(scheme.tileMapView, station("11"));
        assertEquals(Arrays.asList("54", "Центральный вокзал / Centraal Station", "Линия 54", "Open 6:00 – 23:30", "3.4 km",
                "Map", "Walk there", "Transfers", "52", "Центральный вокзал / Centraal Station", "Линия 52"),
                shown(scheme.rootView.findViewById(R.id.dragView)));
        assertEquals("Центральный вокзал", scheme.stationInfoPanel.titleView.getText().toString());
        assertEquals(View.VISIBLE, scheme.stationInfoPanel.buttonsLayout.getVisibility());
        scheme.rootView.findViewById(R.id.naviButton).performClick();
        // The walk-there intent ends with station 11's coordinates, with the comma URL-encoded as
        // %2C.
        assertTrue(shadowOf(metro.get()).getNextStartedActivity().getDataString().endsWith("destination=52.3785%2C4.9005"));
        scheme.rootView.findViewById(R.id.mapsclick).performClick();
        assertEquals("11", shadowOf(metro.get()).getNextStartedActivity().getStringExtra("active_station"));

        // Station 10 shows a closure notice, no transfers and no action buttons.
        tap(scheme.tileMapView, station("10"));
        assertEquals(Arrays.asList("54", "Слотердейк / Sloterdijk", "Линия 54", "Closed for repairs", "Open 6:00 – 23:30", "6.6 km",
                "Map", "Walk there"), shown(scheme.rootView.findViewById(R.id.dragView)));
        assertEquals(View.GONE, scheme.stationInfoPanel.buttonsLayout.getVisibility());
    }

    @Test
    public void locateOpensTheNearestStationOnceLocationIsAllowed() throws Exception {
        open();
        MetroFragment scheme = tab(0);
        scheme.rootView.findViewById(R.id.loc).performClick();
        // Without the permission, the first press only asks for it, with request code 1.
        assertEquals(1, shadowOf(metro.get()).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(52.369);
        fix.setLongitude(4.891);
        shadowOf((LocationManager) metro.get().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        // After the permission is granted and a passive location is set, the second press opens
        // the nearest station: station 3 for 52.369, 4.891.
        scheme.rootView.findViewById(R.id.loc).performClick();
        Fixtures.settle(200);
        assertEquals("3", scheme.stationInfoPanel.data.getString("station_id"));
        assertEquals("Рокин", scheme.stationInfoPanel.titleView.getText().toString());
    }

    @Test
    public void favouriteIsSavedListedAndPickedAgain() throws Exception {
        open();
        MetroFragment scheme = tab(0);
        route();
        scheme.rootView.findViewById(R.id.fav).performClick();
        // The favourite is stored under the key "1-12-0", built from the start id, the end id and
        // 0.
        assertTrue(new JSONObject(AppState.prefs.getString("favs", "{}")).has("1-12-0"));
        Intent list = shadowOf(metro.get()).getNextStartedActivityForResult().intent;

        MainFav fav = Robolectric.buildActivity(MainFav.class, list).setup().get();
        RecyclerView rows = fav.recyclerView;
        // The list gets an explicit measure and layout at 480 × 800, so its rows exist before they
        // are read and clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(Arrays.asList("Норд", "→", "Ватерлоплейн", "2.0 km", "00:07", "3.40 EUR"), shown(rows.getChildAt(0)));
        rows.getChildAt(0).performClick();
        // Clicking the row finishes MainFav with the favourite's key in the "fav" extra.
        Intent picked = shadowOf(fav).getResultIntent();
        assertEquals("1-12-0", picked.getStringExtra("fav"));

        // The route is cancelled first, so the route after the result can only come from the
        // chosen favourite.
        scheme.cancelRouteButton.performClick();
        shadowOf(metro.get()).receiveResult(list, Activity.RESULT_OK, picked);
        Fixtures.settle(500);
        assertEquals(Arrays.asList("1", "2", "11", "12"), AppState.items.get(0).rawRoute);
        assertEquals("Ватерлоплейн", toolbar().toInput.getText().toString());
        assertEquals(View.VISIBLE, scheme.cancelRouteButton.getVisibility());
    }

    @Test
    public void shareSendsTheRouteLink() throws Exception {
        open();
        MetroFragment scheme = tab(0);
        route();
        scheme.shareButton.performClick();
        Intent chooser = shadowOf(metro.get()).getNextStartedActivity();
        // The share button starts a chooser whose EXTRA_INTENT carries the send intent with the
        // route link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link ends with the start and end station ids.
        assertEquals("My route\nhttps://maps.example/amsterdam#scheme/1/12", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stationSchemeShowsTilesFromTheServer() throws Exception {
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            open();
            MetroFragment scheme = tab(0);
            // A start station must be chosen before the scheme button opens that station's scheme.
            pick(toolbar().fromInput, "Centr");
            scheme.schemeButton.performClick();
            SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class,
                    shadowOf(metro.get()).getNextStartedActivity()).setup().get();
            assertEquals("Centraal Station", activity.getTitle().toString());
            assertEquals(512, activity.mapView.getBaseWidth());
            assertEquals(384, activity.mapView.getBaseHeight());
            Fixtures.settle(100);
            // the tile layer is laid out at the scaled size (512 x 384 at 0.625) as soon as the scheme opens
            assertEquals(320, activity.mapView.getChildAt(0).getWidth());
            assertEquals(240, activity.mapView.getChildAt(0).getHeight());
            Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            activity.mapView.draw(new Canvas(screen));
            // The first draw starts the tile fetches. After a one-second wait, the second draw
            // paints the tiles that have arrived.
            Fixtures.settle(1000);
            activity.mapView.draw(new Canvas(screen));
            // the scheme's 2 x 2 tiles (512 x 384 at scale 0.625), fetched from the server: a failed fetch draws nothing
            String drawn = shadowOf(screen).getDescription();
            // The description lists one "Bitmap at" entry per drawn tile, and four are expected.
            assertEquals(4, drawn.split("\nBitmap at ").length - 1);
            // The last tile is 160 × 80, which is 256 × 128 source pixels at scale 0.625. It is a
            // bottom tile of 384 − 256 = 128 pixels, drawn at (160, 160).
            assertTrue(drawn.endsWith("Bitmap at (160.0,160.0) with height=80.0 and width=160.0"));
        } finally {
            server.stop();
        }
    }
}
