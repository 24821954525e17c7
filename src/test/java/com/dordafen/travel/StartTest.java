/*
 * Tests the launcher MainIntroActivity: the intro mosaic, an update download from the replacement
 * server into the app's database followed by the home grid built from it, and a check against a
 * server that is down. MainIntroActivity.introShown is a static flag that decides whether the
 * launcher shows the intro or the home grid, so it is cleared before and after every test. Every
 * launcher opened through open is recorded and destroyed in tearDown.
 */
package com.dordafen.travel;

import static org.junit.Assert.*;

import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/** The start: the launcher's intro, the update download into the store, and the home grid built from it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        MainIntroActivity.introShown = false;
    }

    /**
     * Every controller made by open is listed here so tearDown can take each one through pause,
     * stop and destroy.
     */
    final List<ActivityController<MainIntroActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        MainIntroActivity.introShown = false;
        // a launcher left alive keeps its event subscriptions into the next test
        for (ActivityController<MainIntroActivity> c : opened) c.pause().stop().destroy();
    }

    MainIntroActivity open() {
        ActivityController<MainIntroActivity> c = Robolectric.buildActivity(MainIntroActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void launcherShowsTheIntroMosaic() {
        MainIntroActivity activity = open();
        assertEquals(0, MainIntroActivity.pager.getCurrentItem());
        // The mosaic has 15 tiles, img0 to img14, found by resource name, and each must have a
        // drawable.
        for (int i = 0; i < 15; i++) {
            ImageView tile = activity.findViewById(activity.getResources().getIdentifier("img" + i, "id", activity.getPackageName()));
            assertNotNull("tile " + i, tile.getDrawable());
        }
    }

    @Test
    public void updateDownloadStoresTheSectionsAndTheHomeGridShowsThem() throws Exception {
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            MyApplication app = Fixtures.app();
            // the start's own check ran before the server was up; the next one downloads
            for (int i = 0; i < 50 && app.updating; i++)
                Fixtures.settle(100);
            // Clearing the stored update time before checkUpdate lets the check start a fresh
            // download instead of skipping.
            app.resetUpdateTime();
            app.checkUpdate();
            // Polls up to 100 times at 100 ms, about ten seconds, until the chapters entry appears
            // in the database cache.
            for (int i = 0; i < 100 && app.getDatabase().getCachedData("chapters") == null; i++)
                Fixtures.settle(100);
            JSONObject chapters = new JSONObject(app.getDatabase().getCachedData("chapters"));
            assertNotNull(app.getDatabase().getCachedData("weather"));
            // The first article in update.json must be stored as JSON under its key.
            assertNotNull(app.getDatabase().getArticleJson(Fixtures.update().getJSONObject("articles").keys().next()));

            // With the flag set, the launcher opens on the home grid rather than the intro.
            MainIntroActivity.introShown = true;
            MainIntroActivity activity = open();
            Fixtures.settle(500);
            List<String> texts = Fixtures.texts(activity.findViewById(R.id.rows));
            // The localized title of chapter "2" must be among the visible texts of the rows.
            String sights = app.getLocalizedString(chapters.getJSONObject("2"), "chapter_title");
            assertTrue(texts + " has " + sights, texts.contains(sights));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerThatIsDownLeavesTheAppRunningAndResetsTheUpdateTime() throws Exception {
        MyApplication app = Fixtures.app();
        for (int i = 0; i < 50 && app.updating; i++)
            Fixtures.settle(100);
        // Setting upd_value to 0 makes the next check run; after it fails against the absent
        // server the value is 1, as the assert below expects.
        MyApplication.prefs.edit().putLong("upd_value", 0).apply();
        app.checkUpdate();
        for (int i = 0; i < 50 && app.updating; i++)
            Fixtures.settle(100);
        assertFalse(app.updating);
        assertEquals(1L, MyApplication.prefs.getLong("upd_value", 0));
        // The launcher still opens after the failed update.
        assertNotNull(open());
    }
}
