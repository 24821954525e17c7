/*
 * Tests the article screen: its HTML body, info and contacts, the feature icons and their balloon
 * tips, the gallery and map tab, favourites, sharing, calling, comments, and the markup-to-HTML
 * conversion. Articles are opened the way the app opens them, with the stored article JSON and the
 * chapter id as extras. Every activity opened through open is recorded and torn down after the
 * test, and favourites are cleared in both setUp and tearDown because the app keeps them in a
 * static field. Web content is checked through the last data or URL the WebView shadow recorded,
 * and network parts go through a local server on port 18089.
 */
package com.dordafen.travel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dordafen.travel.amsterdam.R;
import com.skydoves.balloon.Balloon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ReplacementServer;

/** Issue 8: the article screen (body, info, icons, gallery, map tab), favourites, share, call and comments. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Controllers opened in a test, destroyed in tearDown so that their activities don't outlive
     * it.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Fixtures.store();
        MyApplication.lastLocation = null;
        MyApplication.favorites = null;
    }

    @After
    public void tearDown() {
        MyApplication.favorites = null;
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; the 400 ms idle then runs work the screen posts
        // after it appears.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        return c.get();
    }

    /** The article as the app opens it: its stored JSON in "article", the chapter in "chapter". */
    Article article(String id, String chapter) {
        return open(Article.class, new Intent(Fixtures.app(), Article.class)
                .putExtra("article", Fixtures.app().getDatabase().getArticleJson(id)).putExtra("chapter", chapter));
    }

    static String html(Activity a, int id) {
        // Returns the HTML last passed to loadDataWithBaseURL on that WebView, which is the text
        // the screen built.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    static Menu menu(Activity a) {
        // A RoboMenu is filled by the activity's own onCreateOptionsMenu, so item visibility
        // reflects its state at the time of the call.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The balloon's text view (the tip text with the icon beside it). */
    static TextView tipText(View v) {
        // Searches depth first and returns the first TextView found, or null when the tree has
        // none.
        if (v instanceof TextView) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (tipText(((ViewGroup) v).getChildAt(i)) != null) return tipText(((ViewGroup) v).getChildAt(i));
        return null;
    }

    static int middlePixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void articleShowsBodyInfoContactsGalleryAndTheMapTab() {
        MyApplication.currencyFrom = "USD";
        MyApplication.currencyRate = 1;
        Article a = article("201", "2");
        assertEquals("Sights", a.getTitle().toString());
        assertEquals("Rijksmuseum", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // The drawable's resource id shows which star image the rating chose.
        assertEquals(R.drawable.star5, shadowOf(((ImageView) a.findViewById(R.id.stars)).getDrawable()).getCreatedFromResId());
        String body = html(a, R.id.text);
        // The body starts with the title as a heading and is cropped, as the "show" link right
        // after it shows.
        assertTrue(body, body.contains("<span style='font-size:19px;'>Rijksmuseum</span></p><p><a id='show'"));
        String info = html(a, R.id.info);
        assertTrue(info, info.contains("24.0 USD") && info.contains("9:00–17:00"));   // 22.5 EUR
        String contacts = html(a, R.id.contacts);
        assertTrue(contacts, contacts.contains("+31 20 674 7000") && contacts.contains("Museumstraat 1"));
        assertEquals("9.4", ((TextView) a.findViewById(R.id.ratingVal)).getText().toString());
        assertEquals(2, a.galleryPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.book_layout).getVisibility());

        a.findViewById(R.id.web_button).performClick();
        assertEquals(Uri.parse("http://www.rijksmuseum.nl"), shadowOf(a).getNextStartedActivity().getData());
        a.findViewById(R.id.map_button).performClick();
        assertEquals(View.VISIBLE, a.mapFragment.rootView.getVisibility());
        // Back first closes the open map tab, leaving the activity running.
        a.onBackPressed();
        assertEquals(View.GONE, a.mapFragment.rootView.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void featureAndHotelIconsShowTheirOwnTips() throws Exception {
        Article club = article("402", "4");
        // Features the place has are drawn at full alpha, and those it lacks are drawn faded to
        // 0.23.
        assertEquals(1f, club.findViewById(R.id.music).getAlpha(), 0);
        assertEquals(1f, club.findViewById(R.id.nosmoke).getAlpha(), 0);
        assertEquals(0.23f, club.findViewById(R.id.menu).getAlpha(), 0.001);
        // The touch listener on the icon row keeps one balloon per icon, in the order of the icons
        // and texts arrays below.
        Balloon[] tips = ((IconTouchListener) shadowOf((View) club.findViewById(R.id.icons_layout)).getOnTouchListener()).balloons;
        int[] icons = {R.drawable.menu, R.drawable.music, R.drawable.nosmoke};
        String[] texts = {"Menu in English: no", "Live music: yes", "Non-smoking: yes"};
        for (int i = 0; i < 3; i++) {
            TextView tip = tipText(tips[i].getBodyWindow().getContentView());
            assertEquals(texts[i], tip.getText().toString());
            // Comparing the middle pixel of the icon resource with that of the tip's left drawable
            // checks that each tip shows its own icon.
            assertEquals(texts[i], middlePixel(BitmapFactory.decodeResource(club.getResources(), icons[i])),
                    middlePixel(((BitmapDrawable) tip.getCompoundDrawables()[0]).getBitmap()));
        }
        // a finger on the music icon: the row under it shows the icon's tip
        View music = club.findViewById(R.id.music);
        // Scrolls the icon into view so that its window location can be hit by a touch.
        music.requestRectangleOnScreen(new Rect(0, 0, music.getWidth(), music.getHeight()), true);
        int[] at = new int[2];
        music.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the centre of the icon, sent to the decor view, is enough to
        // show the tip of the icon under the finger.
        club.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + music.getWidth() / 2f, at[1] + music.getHeight() / 2f, 0));
        Fixtures.settle(100);
        assertTrue(tips[1].isShowing());

        Article restaurant = article("501", "5");
        assertTrue(html(restaurant, R.id.info).contains("Dutch, European"));
        Article hotel = article("901", "9");
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.hotel_layout).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.hotel_layout).getVisibility());
        assertTrue(html(hotel, R.id.info), html(hotel, R.id.info).contains("294.0 EUR"));   // 320 USD
    }

    @Test
    public void favouritesAreAddedAndRemovedFromTheMenuAndSavedInThePref() {
        // Favourites are stored as article ids joined with newlines, and a newly added id is
        // appended at the end.
        MyApplication.prefs.edit().putString("articles_favs", "202").commit();
        Article a = article("201", "2");
        Menu menu = menu(a);
        assertTrue(menu.findItem(R.id.article_add2fav).isVisible());
        assertFalse(menu.findItem(R.id.article_remove_fav).isVisible());
        shadowOf(a).clickMenuItem(R.id.article_add2fav);
        assertEquals("202\n201", MyApplication.prefs.getString("articles_favs", null));
        menu = menu(a);
        assertFalse(menu.findItem(R.id.article_add2fav).isVisible());
        assertTrue(menu.findItem(R.id.article_remove_fav).isVisible());
        shadowOf(a).clickMenuItem(R.id.article_remove_fav);
        assertEquals("202", MyApplication.prefs.getString("articles_favs", null));

        MyApplication.prefs.edit().putString("articles_favs", "").commit();
        // Clearing the static list makes getFavorites read the pref again; an empty pref must give
        // an empty list.
        MyApplication.favorites = null;                       // parsed again from the pref
        assertTrue(MyApplication.getFavorites().isEmpty());   // no blank entry
    }

    @Test
    public void shareSendsTheFirstGalleryImageThroughTheFileProvider() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());   // as on a device
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Article tip = article("1001", "10");
        // This article has no gallery image, so sharing is hidden, and calling shareImage directly
        // starts nothing.
        assertFalse(menu(tip).findItem(R.id.article_share).isVisible());
        tip.shareImage();                                    // nothing loaded: nothing shared, no crash
        assertNull(shadowOf(tip).getNextStartedActivity());

        Fixtures.bindPicasso();
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            Article a = article("201", "2");
            // Waits up to about 5 s in 100 ms steps for the first gallery image to be fetched from
            // the local server.
            for (int i = 0; i < 50 && (a.firstImage == null || !(a.firstImage.getDrawable() instanceof BitmapDrawable)); i++)
                Fixtures.settle(100);
            // another article opened over it keeps its own gallery: back on this one, it lays out
            // its own pages and shares its own image
            article("202", "2");
            a.galleryPager.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            // After the other article has opened and this one has laid out again, the image still
            // belongs to this window, so the share uses this article's own picture.
            assertSame(a.getWindow().getDecorView(), a.firstImage.getRootView());
            assertTrue(menu(a).findItem(R.id.article_share).isVisible());
            shadowOf(a).clickMenuItem(R.id.article_share);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real share intent, which sends a PNG through the app's
            // FileProvider authority, with the title as subject.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/png", share.getType());
            assertEquals("com.dordafen.travel.amsterdam.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
            assertEquals("Rijksmuseum", share.getStringExtra(Intent.EXTRA_SUBJECT));
        } finally {
            server.stop();
        }
    }

    @Test
    public void callButtonConfirmsThenDials() {
        Article a = article("201", "2");
        a.findViewById(R.id.call_button).performClick();
        // The click first asks for a permission with request code 1246, and shows the number in a
        // confirm dialog.
        assertEquals(1246, shadowOf(a).getLastRequestedPermission().requestCode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("+31 20 674 7000", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The permission is granted before confirming, so the positive button can place the call
        // at once.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+31 20 674 7000", call.getData().toString());
    }

    @Test
    public void commentsLoadTheServersSignedPageForTheArticle() throws Exception {
        Article a = article("201", "2");
        a.findViewById(R.id.rating).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("201", intent.getStringExtra("id"));
        ArticleComments comments = open(ArticleComments.class, intent);
        assertEquals("Rijksmuseum", comments.getTitle().toString());
        // The URL comes from the comments WebView; fetching it from the local server has to return
        // 200 and the article's comment text.
        String url = shadowOf((WebView) comments.findViewById(R.id.web)).getLastLoadedUrl();
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                in.transferTo(page);
                assertTrue(page.toString("UTF-8").contains("The Night Watch is worth the queue."));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void buildContentTurnsMarkupIntoHtmlAndCropsLongTexts() {
        LocalizedActivity a = open(LocalizedActivity.class, null);
        // Each bracketed tag becomes a styled span. The text has more than two lines and cropping
        // is on, so everything after the first paragraph goes into the hidden "more" block between
        // the show and hide links.
        String html = a.buildContent("[h:Title]\n[s:Bold:] [b:blue] [g:g] [r:r] [o:o] [x:plain]\n\nlast", true);
        assertTrue(html, html.contains("<p><span style='font-size:19px;'>Title</span></p><p>"
                + "<a id='show' href='#' style=''>Read more &gt</a><div id='more' style='display:none'></p><p>"
                + "<span style='font-weight:bold;'>Bold:</span> <span style='color:#049cdb;'>blue</span> "
                + "<span style='color:#46a546;'>g</span> <span style='color:#9d261d;'>r</span> <span style='color:#f89406;'>o</span> "
                + "<span>plain</span></p><p>last</p><p></div><a id='hide' href='#' style='display:none'>Read less</a></p>"));
        assertTrue(html.contains("color: #333333;"));
        // Two lines stay uncropped even with cropping on, and with false even three lines are left
        // whole.
        assertTrue(a.buildContent("a\nb", true).contains("<p>a</p><p>b</p>"));             // two lines: not cropped
        assertFalse(a.buildContent("a\nb\nc", false).contains("id='show'"));                 // compact: not cropped
        // Empty input still gives one empty paragraph.
        assertTrue(a.buildContent("", true).contains("<p></p>"));
    }
}
