/*
 * Robolectric tests that start the travel app's screens and check what they show and which screens
 * they open. The open helper builds and sets up each activity, adds its controller to opened, and
 * advances the main looper 400 ms so that delayed main-thread work runs before any assertion.
 * Static fields on MainIntroActivity and MyApplication are shared between tests, so setUp and
 * tearDown reset them. Tests change data through saveString on the app database, announce the
 * change by posting an EventMessage on the default EventBus, and then idle the looper so the
 * screens can react. The tiles, titles and list helpers turn views, adapters and intents into
 * plain keys, lists and extras that the tests compare.
 */
package com.dordafen.travel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.travel.amsterdam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issues 8 and 11: the home grid and its tiles, article lists, search, favourites, SOS and discover more. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Every controller created by open. tearDown uses this list to take each activity down, so no
     * activity from one test stays alive in the next.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs before each test. Fixtures.store() comes first, because every test reads the database
     * the app sees afterwards.
     */
    @Before
    public void setUp() throws Exception {
        Fixtures.store();
        // A static flag. It is set here and set back to false in tearDown, so its value never
        // carries from one test into another.
        MainIntroActivity.introShown = true;
        // Without a location, the distance tests begin from a known state. Only the tests that set
        // a Location get distance ordering.
        MyApplication.lastLocation = null;
        // This static field is cleared here and again in tearDown, so favourites held by one test
        // never reach the next.
        MyApplication.favorites = null;
    }

    @After
    public void tearDown() {
        MainIntroActivity.introShown = false;
        MyApplication.favorites = null;
        // Reverses setup() in lifecycle order: pause, then stop, then destroy. Each controller in
        // opened is handled this way.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Robolectric's setup() takes the activity through create, start and resume and makes it
        // visible. Its views therefore exist when this method returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        // Several screens post or delay work on the main thread. Without this idle, their lists
        // and tiles could still be empty when a test asserts.
        idle(400);
        return c.get();
    }

    static void idle(long ms) {
        // The main looper is paused under Robolectric. idleFor moves its clock forward and runs
        // each task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    MainIntroActivity home() {
        return open(MainIntroActivity.class, null);
    }

    /** The home grid's tiles by chapter id, in screen order (visible rows only). */
    static Map<String, View> tiles(View rows) {
        // A LinkedHashMap keeps insertion order, which is the screen order the first test compares
        // against. If a content description repeats, the later view replaces the value but keeps
        // the earlier position.
        Map<String, View> out = new LinkedHashMap<>();
        // Expects a ViewGroup of row ViewGroups. Any other child type makes the cast throw a
        // ClassCastException.
        ViewGroup g = (ViewGroup) rows;
        for (int r = 0; r < g.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) g.getChildAt(r);
            // Rows hidden as GONE or INVISIBLE are skipped, so their tiles count as absent. The
            // reload assertions depend on this.
            if (row.getVisibility() != View.VISIBLE) continue;
            // Each tile is keyed by its content description, which holds the chapter id or a fixed
            // name such as sos.
            for (int t = 0; t < row.getChildCount(); t++)
                out.put(row.getChildAt(t).getContentDescription().toString(), row.getChildAt(t));
        }
        return out;
    }

    static List<String> titles(ArticleListAdapter adapter) {
        List<String> out = new ArrayList<>();
        // Reads adapter.articles, not the rows. A banner row is not in this list, so the count can
        // be smaller than getItemCount(), for example 4 titles against 5 rows.
        for (ArticleItem item : adapter.articles) out.add(item.title);
        return out;
    }

    static Intent list(String chapter, String... ids) {
        // The intent ArticlesListActivity expects: a chapter id, a title, and the article ids in
        // the order given. The list screen then decides the shown order itself.
        return new Intent(Fixtures.app(), ArticlesListActivity.class).putExtra("chapter", chapter).putExtra("title", "T")
                .putStringArrayListExtra("articles", new ArrayList<>(Arrays.asList(ids)));
    }

    @Test
    public void homeGridShowsChaptersByPositionThenTheFixedTilesAndRebuildsOnEvents() throws Exception {
        MainIntroActivity activity = home();
        View rows = activity.findViewById(R.id.rows);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "9", "8", "10", "14", "discovermore", "airports", "xe", "sos",
                "offline", "premium", "settings"), new ArrayList<>(tiles(rows).keySet()));
        assertEquals("Sights", ((TextView) tiles(rows).get("2").findViewById(R.id.title)).getText().toString());
        // The main tab's pager, found through tag tabTag(0), must hold two pages.
        assertEquals(2, ((TabMainFragment) activity.secondPageFragment.getChildFragmentManager()
                .findFragmentByTag(activity.secondPageFragment.tabTag(0))).pagerAdapter.getCount());

        // hidden chapters 6, 7, 13 and the metro tile without metro data, after a reload
        ArticleDatabase db = Fixtures.app().getDatabase();
        // Chapters are stored as a JSON object keyed by chapter id. Ids 6, 7 and 13 are added here
        // with position 3, and the assertion after the reload expects none of them as a tile.
        JSONObject chapters = new JSONObject(db.getCachedData("chapters"));
        for (String id : new String[]{"6", "7", "13"})
            chapters.put(id, new JSONObject().put("chapter_id", id).put("chapter_title", "X" + id).put("chapter_url", "tips").put("chapter_pos", 3));
        db.saveString("chapters", chapters.toString());
        // An empty metro object. After the reload, tile 14 is gone from the expected keys.
        db.saveString("metro", "{}");
        // A "reload" event makes the grid rebuild from the database. idle(100) lets that rebuild
        // run before the check.
        EventBus.getDefault().post(new EventMessage("reload"));
        idle(100);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "9", "8", "10", "discovermore", "airports", "xe", "sos",
                "offline", "premium", "settings"), new ArrayList<>(tiles(rows).keySet()));

        // commit() writes at once, so the flag is already stored when the event below is handled.
        MyApplication.prefs.edit().putBoolean("removeadspurchased", true).commit();
        EventBus.getDefault().post(new EventMessage("removeadspurchased"));
        // Writes a one-byte offline.map file into the files directory. Together with the offlinedl
        // event, this removes the offline tile.
        try (FileOutputStream out = new FileOutputStream(new File(Fixtures.app().getFilesDir(), "offline.map"))) {
            out.write(1);
        }
        EventBus.getDefault().post(new EventMessage("offlinedl"));
        idle(100);
        assertFalse(tiles(rows).containsKey("premium"));
        assertFalse(tiles(rows).containsKey("offline"));
        // Removes the map file again after the assertions.
        new File(Fixtures.app().getFilesDir(), "offline.map").delete();
    }

    /** A host whose strings hold apostrophes, quotes and backslashes, as a translation may. */
    public static class QuotingHost extends FragmentActivity {
        /**
         * Built once and then returned by every getResources call, so the activity and its
         * fragment read the same overridden strings.
         */
        Resources quoting;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment synchronously. Its tile rows therefore exist by the time
            // open returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabMainFragment()).commitNow();
        }

        @Override
        public Resources getResources() {
            if (quoting == null) {
                Resources r = super.getResources();
                // Shares the real assets, display metrics and configuration. Only getString is
                // overridden.
                quoting = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only R.string.flights changes. It holds an apostrophe, a backslash and
                        // double quotes, and the test below expects the airports tile to show it
                        // exactly.
                        return id == R.string.flights ? "Flight's \\ \"board\"" : super.getString(id);
                    }
                };
            }
            return quoting;
        }
    }

    @Test
    @Config(qualifiers = "night")   // the Dark theme, as a night system gives it too
    public void theDarkThemeShowsLightTileTitlesAndTextOnADarkPage() {
        // Home screen under the night configuration.
        MainIntroActivity activity = home();
        View page = activity.findViewById(R.id.rows);
        while (!(page.getBackground() instanceof ColorDrawable)) page = (View) page.getParent();
        // Walks up from the grid to the nearest ancestor with a plain colour background and takes
        // that colour's luminance as the page's darkness.
        float dark = Color.luminance(((ColorDrawable) page.getBackground()).getColor());
        TextView title = tiles(activity.findViewById(R.id.rows)).get("2").findViewById(R.id.title);
        // A luminance gap above 0.5 requires the tile title to be clearly lighter than the page,
        // not merely different from it.
        assertTrue(Color.luminance(title.getCurrentTextColor()) - dark > 0.5f);
        // text in the theme's own colour
        assertTrue(Color.luminance(new TextView(activity).getCurrentTextColor()) - dark > 0.5f);
    }

    @Test
    public void aTileTitleWithAnApostropheKeepsTheTilesAfterIt() {
        // QuotingHost shows only TabMainFragment, so its tiles come from that fragment alone.
        QuotingHost host = open(QuotingHost.class, null);
        Map<String, View> tiles = tiles(host.findViewById(R.id.rows));
        // All fixed tiles after the airports tile must still be present, so the quoted title did
        // not cut the grid short.
        assertTrue(tiles.keySet().containsAll(Arrays.asList("airports", "xe", "sos", "offline", "premium", "settings")));
        assertEquals("Flight's \\ \"board\"", ((TextView) tiles.get("airports").findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aChapterWithoutAnIconAndAnIndexWithoutArticlesKeepTheGridWorking() throws Exception {
        ArticleDatabase db = Fixtures.app().getDatabase();
        JSONObject chapters = new JSONObject(db.getCachedData("chapters"));
        // Chapter 11 is given no icon field. The grid must still build past it, down to the
        // settings tile.
        chapters.put("11", new JSONObject().put("chapter_id", "11").put("chapter_title", "Cruises").put("chapter_url", "cruises").put("chapter_pos", 3));
        db.saveString("chapters", chapters.toString());
        JSONArray bindings = new JSONArray(db.getCachedData("bindings")), others = new JSONArray();
        // Keeps only the bindings of other chapters, which leaves chapter 1 with no articles.
        for (int i = 0; i < bindings.length(); i++)
            if (bindings.getJSONObject(i).getInt("chapter_id") != 1) others.put(bindings.get(i));
        db.saveString("bindings", others.toString());
        Map<String, View> tiles = tiles(home().findViewById(R.id.rows));
        assertTrue(tiles.keySet().containsAll(Arrays.asList("11", "settings")));
        while (shadowOf(Fixtures.app()).getNextStartedActivity() != null) ;
        // The queue of started activities was drained just before this. With its bindings, tile 1
        // opens Article in eachTileOpensItsScreen; without them it falls back to the list screen.
        tiles.get("1").performClick();
        assertEquals(ArticlesListActivity.class.getName(), shadowOf(Fixtures.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Map<String, View> tiles = tiles(home().findViewById(R.id.rows));
        // A LinkedHashMap, so the tiles are clicked in a fixed order.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("2", ArticlesListActivity.class);
        screens.put("8", Weather.class);
        screens.put("sos", SOS.class);
        screens.put("offline", DownloadActivity.class);
        screens.put("airports", com.dordafen.travel.flightstatus.AirportsActivity.class);
        screens.put("discovermore", DiscoverMoreActivity.class);
        screens.put("xe", com.dordafen.currencyconverter.MainActivity.class);
        screens.put("14", com.dordafen.metro.MainIntroActivity.class);
        screens.put("1", Article.class);
        Map<String, Intent> started = new LinkedHashMap<>();
        while (shadowOf(Fixtures.app()).getNextStartedActivity() != null) ;
        // The queue was drained first. Each click is then read back at once, so every intent is
        // matched to the tile that started it.
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
            tiles.get(e.getKey()).performClick();
            Intent intent = shadowOf(Fixtures.app()).getNextStartedActivity();
            // The tile key is the failure message, so a mismatch names the tile.
            assertEquals(e.getKey(), e.getValue().getName(), intent.getComponent().getClassName());
            started.put(e.getKey(), intent);
        }
        Intent sights = started.get("2");
        // The Sights tile passes its article ids, chapter id and title on to the list screen.
        assertEquals(Arrays.asList("201", "202", "203"), sights.getStringArrayListExtra("articles"));
        assertEquals("2", sights.getStringExtra("chapter"));
        assertEquals("Sights", sights.getStringExtra("title"));
        // The article extra is the article as JSON. For tile 1 its id is 100.
        assertEquals(100, new JSONObject(started.get("1").getStringExtra("article")).getInt("id"));
        // After the metro tile's click, the static AppState.canvasWidth holds 1200.
        assertEquals(1200, com.dordafen.metro.AppState.canvasWidth);

        tiles.get("settings").performClick();
        // opened.get(0) is the home activity from home(). Settings is started for a result from
        // that activity, so it is checked on the activity's shadow, not the application's.
        Activity host = opened.get(0).get();
        assertEquals(SettingsActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void articleListShowsShownArticlesByDistanceWithTheBannerAtRowThree() {
        Location here = new Location("");
        here.setLatitude(52.358);
        here.setLongitude(4.8686);
        // From this location, the four shown articles sort nearest first. Only four of the five
        // ids given appear among the titles.
        MyApplication.lastLocation = here;
        ArticlesListActivity activity = open(ArticlesListActivity.class, list("3", "301", "203", "202", "201", "302"));
        assertEquals(Arrays.asList("Vondelpark by bike", "Rijksmuseum", "Anne Frank House", "Canal cruise"), titles(activity.adapter));
        // Four articles plus one banner row makes 5 rows. The banner sits at adapter position 3,
        // which pushes Canal cruise to position 4.
        assertEquals(5, activity.adapter.getItemCount());
        RecyclerView rv = activity.recyclerView;
        assertNotNull(rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.greklam));
        assertEquals("Canal cruise", ((TextView) rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.title)).getText().toString());

        // a row opens its article
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 holds Rijksmuseum. Its intent carries the article JSON and the list's chapter id,
        // 3.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Article.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("article").contains("Rijksmuseum"));
        assertEquals("3", intent.getStringExtra("chapter"));

        // commit() stores the flag before the second list is opened, so that list is built with
        // it.
        MyApplication.prefs.edit().putBoolean("removeadspurchased", true).commit();   // the premium layout instead
        rv = open(ArticlesListActivity.class, list("3", "301", "202", "201", "302")).recyclerView;
        // Position 3 now holds no banner view.
        assertNull(rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.greklam));
    }

    @Test
    public void tipsAreGroupedUnderHeadersAndTheFilterDialogFiltersListAndMap() {
        // The three tips articles come with two subchapter headers, giving five entries in
        // adapter.articles and five rows.
        ArticlesListActivity activity = open(ArticlesListActivity.class, list("10", "1001", "1002", "1003"));
        assertEquals(Arrays.asList("Transport", "Public transport", "Taxis", "Money", "Money and ATMs"), titles(activity.adapter));
        RecyclerView rv = activity.recyclerView;
        assertEquals(5, activity.adapter.getItemCount());
        // Header rows have view type 1 and use SimpleViewHolder. Article rows have type 0.
        assertEquals(1, rv.findViewHolderForAdapterPosition(0).getItemViewType());
        assertTrue(rv.findViewHolderForAdapterPosition(0) instanceof ArticleListAdapter.SimpleViewHolder);
        assertEquals(0, rv.findViewHolderForAdapterPosition(1).getItemViewType());

        shadowOf(activity).clickMenuItem(R.id.filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The dialog offers one choice for each subchapter of chapter 10, two here.
        assertEquals(2, choices.getAdapter().getCount());
        // Choosing index 1 narrows the list to the Money header and its article. The map's
        // subchapterFilter array mirrors the choice by index.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals(Arrays.asList("Money", "Money and ATMs"), titles(activity.adapter));
        assertTrue(activity.mapFragment.subchapterFilter[1]);
        assertFalse(activity.mapFragment.subchapterFilter[0]);
    }

    @Test
    public void aChapterWithThirteenSubchaptersFiltersByTheLastOne() throws Exception {
        JSONObject subchapters = new JSONObject();
        // Creates thirteen subchapters of chapter 5, with ids 61 to 613.
        for (int i = 1; i <= 13; i++)
            subchapters.put("6" + i, new JSONObject().put("subchapter_id", "6" + i).put("chapter_id", "5")
                    .put("subchapter_title", "S" + i).put("subchapter_url", "s" + i));
        Fixtures.app().getDatabase().saveString("subchapters", subchapters.toString());
        // Binds article 502 to the last subchapter, 613. org.json accepts the single-quoted JSON.
        Fixtures.app().getDatabase().saveString("news_subchapters", "[{'news_id':'502','subchapter_id':'613'}]");
        ArticlesListActivity activity = open(ArticlesListActivity.class, list("5", "501", "502"));
        shadowOf(activity).clickMenuItem(R.id.filter);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(13, choices.getAdapter().getCount());
        // Index 12, the thirteenth choice, must filter to article 502 alone, titled Moeders.
        choices.performItemClick(choices.getAdapter().getView(12, null, choices), 12, 12);
        assertEquals(Arrays.asList("Moeders"), titles(activity.adapter));
    }

    @Test
    public void restaurantFilterListsEachCheckedArticleOnce() {
        // Chapter 5 with its stored subchapters and articles 501 and 502.
        ArticlesListActivity activity = open(ArticlesListActivity.class, list("5", "501", "502"));
        shadowOf(activity).clickMenuItem(R.id.filter);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals(Arrays.asList("De Kas"), titles(activity.adapter));
        // With both choices checked, two titles remain, so no article is listed twice.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        assertEquals(2, titles(activity.adapter).size());
    }

    @Test
    public void searchTabFindsStoredArticlesAndOpensOne() {
        MainIntroActivity activity = home();
        // The tab.search event switches to the search tab. The idle lets the fragment appear at
        // tag tabTag(2).
        EventBus.getDefault().post(new EventMessage("tab.search"));
        idle(400);
        SearchFragment search = (SearchFragment) activity.secondPageFragment.getChildFragmentManager()
                .findFragmentByTag(activity.secondPageFragment.tabTag(2));
        // The search adapter starts with 15 stored articles.
        assertEquals(15, search.adapter.articles.size());
        // Uppercase MUSEUM still finds three titles, so matching ignores case.
        search.searchView.setQuery("MUSEUM", false);
        idle(100);
        assertEquals(Arrays.asList("Amsterdam", "Anne Frank House", "Rijksmuseum"), titles(search.adapter));
        // Row 2 is Rijksmuseum, which belongs to chapter 2. The next click checks that row 0
        // carries its own chapter, 1.
        search.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(Fixtures.app()).getNextStartedActivity();
        assertTrue(intent.getStringExtra("article").contains("Rijksmuseum"));
        assertEquals("2", intent.getStringExtra("chapter"));
        search.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();   // each row its own chapter
        assertEquals("1", shadowOf(Fixtures.app()).getNextStartedActivity().getStringExtra("chapter"));
    }

    @Test
    public void distanceSortAndSearchRules() {
        Location here = new Location("");
        here.setLatitude(52.3731);
        here.setLongitude(4.8926);
        MyApplication.lastLocation = here;
        ArticleDatabase db = Fixtures.app().getDatabase();
        ArrayList<ArticleItem> items = new ArrayList<>(Arrays.asList(db.getArticle("1001"), db.getArticle("201"), db.getArticle("402")));
        // sortByDistance puts nearest first: 402, then 201, then 1001.
        ArticleItem.sortByDistance(items, here);
        assertEquals(Arrays.asList(402, 201, 1001), Arrays.asList(items.get(0).id, items.get(1).id, items.get(2).id));
        // Article 1001 has no position, so its distance stays at Integer.MAX_VALUE and it sorts
        // last.
        assertEquals(Integer.MAX_VALUE, items.get(2).distance, 0);   // no position: last
        // With a null location, no distance is known and every item gets Integer.MAX_VALUE.
        ArticleItem.sortByDistance(items, null);                      // no location: nothing known
        assertEquals(Integer.MAX_VALUE, items.get(0).distance, 0);

        // Article 999 has a null show value.
        assertNull(db.getArticle("999").show);
        assertTrue(db.searchArticles("dam square").isEmpty());        // show 0 is never found
        // The surrounding spaces in the query do not stop the match.
        assertEquals(Arrays.asList("Canal cruise"), titles(new ArticleListAdapter(Fixtures.app(), db.searchArticles("  boat "))));
        // In Russian, a lowercase Cyrillic prefix finds the Cyrillic title. The language is set
        // back to en afterwards.
        db.setLanguage("ru");
        assertEquals(Arrays.asList("Рейксмюзеум"), titles(new ArticleListAdapter(Fixtures.app(), db.searchArticles("рейксм"))));
        db.setLanguage("en");
    }

    @Test
    public void favouritesTabListsTheSavedArticlesAndShowsThemOnTheMap() {
        // Favourite ids are stored one per line. Only two of the three appear in the favourites
        // list.
        MyApplication.prefs.edit().putString("articles_favs", "502\n203\n201").commit();
        MainIntroActivity activity = home();
        TravelTabFragment tabs = activity.secondPageFragment;
        EventBus.getDefault().post(new EventMessage("tab.fav"));
        idle(400);
        // tabTag(3) is the favourites tab.
        FavoritesFragment favs = (FavoritesFragment) tabs.getChildFragmentManager().findFragmentByTag(tabs.tabTag(3));
        assertEquals(Arrays.asList("Moeders", "Rijksmuseum"), titles(favs.adapter));

        // The map tab's favoritesOnly flag is set, but the pager only moves to the map tab, item
        // 1, once the looper runs on.
        favs.rootView.findViewById(R.id.showonmap).performClick();
        TabMap map = (TabMap) tabs.getChildFragmentManager().findFragmentByTag(tabs.tabTag(1));
        assertTrue(map.favoritesOnly);
        assertEquals(3, tabs.viewPager.getCurrentItem());
        idle(400);
        assertEquals(1, tabs.viewPager.getCurrentItem());
    }

    @Test
    public void sosRowsCallAndShowTheirMarkers() {
        SOS sos = open(SOS.class, new Intent(Fixtures.app(), SOS.class));
        // In the SOS screen, some rows start hidden and row 3 shows a call button but no map
        // button.
        assertEquals(View.GONE, sos.findViewById(R.id.title_5).getVisibility());
        assertEquals(View.GONE, sos.findViewById(R.id.buttons_6).getVisibility());
        assertEquals(View.VISIBLE, sos.findViewById(R.id.call_3).getVisibility());
        assertEquals(View.GONE, sos.findViewById(R.id.map_3).getVisibility());

        sos.findViewById(R.id.call_4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("+31 900 8844", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Without the CALL_PHONE permission, confirming the call makes the screen request it with
        // code 1246.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(1246, shadowOf(sos).getLastRequestedPermission().requestCode);
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the permission is granted, the same click and confirm start ACTION_CALL. The tel:
        // URI keeps the number's spaces.
        sos.findViewById(R.id.call_4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+31 900 8844", call.getData().toString());

        // The map button of row 2 shows the map fragment with two markers after half a second.
        sos.findViewById(R.id.map_2).performClick();
        idle(500);
        assertEquals(View.VISIBLE, sos.mapFragment.rootView.getVisibility());
        assertEquals(2, sos.mapFragment.googleMap.getMarkers().size());
    }

    @Test
    public void discoverMoreListsTheAppsAndOpensTheirStorePage() {
        DiscoverMoreActivity activity = open(DiscoverMoreActivity.class, new Intent(Fixtures.app(), DiscoverMoreActivity.class));
        ViewGroup rows = activity.findViewById(R.id.rows);
        // Two apps are stored, shown in stored order. The first is Paris City Guide.
        assertEquals(2, rows.getChildCount());
        assertEquals("Paris City Guide", ((TextView) rows.getChildAt(0).findViewById(R.id.dm_title)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.paris"), shadowOf(activity).getNextStartedActivity().getData());

        // no store app: the Play web page
        shadowOf(Fixtures.app()).checkActivities(true);
        // With checkActivities(true), an intent that nothing resolves fails to start. Only the
        // https Play page is given a ResolveInfo, so the screen falls back to it.
        shadowOf(Fixtures.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.paris")), new android.content.pm.ResolveInfo());
        rows.getChildAt(0).performClick();
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void discoverMoreWithoutDataShowsAnEmptyScreen() {
        // Deletes the discovermore row from the data table by its key.
        Fixtures.app().getDatabase().getWritableDatabase().delete("data", "key = ?", new String[]{"discovermore"});
        DiscoverMoreActivity activity = open(DiscoverMoreActivity.class, new Intent(Fixtures.app(), DiscoverMoreActivity.class));
        // Without that row the screen still opens and shows no rows.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rows)).getChildCount());
    }
}
