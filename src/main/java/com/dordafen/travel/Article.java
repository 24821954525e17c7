/*
 * Shows one guide entry, passed in as a JSON string in the "article" intent extra, as a screen
 * with an image gallery, detail blocks, HTML info and contact panels, amenity icons with tooltip
 * balloons and an embedded map tab. onCreate does all setup in one pass: it reads cached JSON
 * through app.getDatabase(), chooses compactLayout from the chapter and the image count, and hides
 * the blocks whose data is missing. The bottom navigation switches between the article and the
 * TabMap fragment by toggling the fragment's root view, and back or up returns to the article tab
 * before finishing. The gallery pages, the share action and the favourites menu all read the
 * imageUrls, firstImage and articleData fields that onCreate fills.
 */
package com.dordafen.travel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amar.library.ui.StickyScrollView;
import com.dordafen.metro.AppState;
import com.dordafen.travel.amsterdam.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends LocalizedActivity {
    /**
     * Reference to this activity, used by the anonymous listeners here and by CallClickListener
     * (through article.activity) where a plain this would mean the listener.
     */
    public Article activity;
    public Handler handler;
    public BottomNavigationView bottomNav;
    /**
     * Bottom-nav item currently shown; it starts as the article tab, and back and up compare
     * against it to decide between returning to the article and finishing.
     */
    public int selectedItem = R.id.navigation_home;
    public TabMap mapFragment;
    /**
     * This article's image list; the static ImageFragment reads it through its activity.
     */
    public JSONArray imageUrls;
    public String chapterId;
    /**
     * When true, the book, map, call, metro, web, info and contact blocks are hidden, and
     * buildContent receives false.
     */
    public boolean compactLayout = false;
    /**
     * Static and also rewritten by every ImageFragment, so it always holds the latest measured
     * display width.
     */
    public static int screenWidth;
    /**
     * Set by the gallery fragment at position 0; shareImage takes its bitmap from this view.
     */
    public ImageView firstImage;
    /**
     * Parsed from the "article" extra; the click handlers, the menu and the share action read it
     * after onCreate.
     */
    public JSONObject articleData;
    public ViewPager galleryPager;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article);
        activity = this;
        app.showAdIfNeeded(activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Gallery height keeps a 479:298 ratio to the screen width; for example, a width of 1080
        // gives 1080 / 479 * 298 = 671.9, which intValue truncates to 671.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        Double screenHeightDouble = Double.valueOf(screenWidth);
        screenHeightDouble = screenHeightDouble / 479;
        screenHeightDouble = screenHeightDouble * 298;

        int screenHeight = screenHeightDouble.intValue();

        bottomNav = findViewById(R.id.navigation);
        // Home and map are handled here by showing or hiding the map fragment, so the article
        // stays in place. Reselecting the current item, or choosing any other item, starts
        // MainIntroActivity with the item id in the "menu" extra and FLAG_ACTIVITY_CLEAR_TOP.
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Integer i = item.getItemId();
                if (i != selectedItem) {
                    selectedItem = i;
                    if (i == R.id.navigation_home) {
                        mapFragment.rootView.setVisibility(View.GONE);
                        return true;
                    }
                    if (i == R.id.navigation_map) {
                        mapFragment.rootView.setVisibility(View.VISIBLE);
                        // The map is refreshed each time it becomes visible, because it stays
                        // hidden from onCreate onward.
                        mapFragment.refreshMapView();
                        return true;
                    }
                }
                selectedItem = i;
                Intent intent = new Intent(getApplicationContext(), MainIntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("menu", i);
                startActivity(intent);
                return true;
            }
        });

        // "article" is required and must be JSON. "chapter" is optional and becomes "0" when
        // absent.
        String articleString = getIntent().getExtras().getString("article");
        chapterId = getIntent().getExtras().getString("chapter");
        if (chapterId == null) {
            chapterId = "0";
        }
        // A chapter id that is not a number leaves chapter at 0, with a logged stack trace.
        int chapter = 0;
        try {
            chapter = Integer.parseInt(chapterId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Chapter 1 and every chapter from 10 up always use the compact layout. Chapters without
        // images switch to it later as well.
        if (chapter == 1 || chapter >= 10)
            compactLayout = true;

        LinearLayout mainDataBlock = findViewById(R.id.maindata);
        // The city facts block is filled only for chapter 1, from the cached "maindata" JSON. When
        // the cache is absent, data stays an empty object, has("founded") fails and the block is
        // hidden.
        if (chapter == 1) {
            try {
                JSONObject data = new JSONObject();
                String dataString = app.getDatabase().getCachedData("maindata");

                if (dataString != null) {
                    data = new JSONObject(dataString);
                }

                if (!data.has("founded")) {
                    mainDataBlock.setVisibility(View.GONE);
                }
                else {
                    ((TextView) findViewById(R.id.founded)).setText(app.getLocalizedString(data, "founded"));
                    ((TextView) findViewById(R.id.area)).setText(app.getLocalizedString(data, "area"));
                    ((TextView) findViewById(R.id.population)).setText(app.getLocalizedString(data, "population"));
                    ((TextView) findViewById(R.id.timezone)).setText(app.getLocalizedString(data, "timezone"));
                    ImageView flag = findViewById(R.id.flag);
                    // Flag and coat-of-arms file names are appended to the configured BASE_URL
                    // plus "/uploads/i/i/", and Picasso loads them asynchronously into the views.
                    Picasso.get().load(MyApplication.config.getString("BASE_URL") + "/uploads/i/i/" + data.getString("flag")).into(flag);
                    ImageView coatofarms = findViewById(R.id.coatofarms);
                    Picasso.get().load(MyApplication.config.getString("BASE_URL") + "/uploads/i/i/" + data.getString("arms")).into(coatofarms);
                    TextView time = findViewById(R.id.time);
                    // The clock shows the current time in the zone named by "tz", not the device
                    // zone. It is set once right away, so it is correct even when it does not
                    // tick.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    timeFormat.setTimeZone(TimeZone.getTimeZone(data.getString("tz")));
                    time.setText(timeFormat.format(new Date()));

                    // The clock only ticks for left-to-right locales
                    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
                        // The handler runs on the main looper, so setText in the runnable runs on
                        // the UI thread. The first tick comes after 1000 ms and each later one 500
                        // ms apart, so the seconds never lag by more than about half a second.
                        // onDestroy removes these callbacks to stop the loop.
                        handler = new Handler(app.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Date date = new Date();
                                String timeString = timeFormat.format(date);

                                time.setText(timeString);
                                handler.postDelayed(this, 500);
                            }
                        }, 1000);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                mainDataBlock.setVisibility(View.GONE);
            }
        }
        else {
            mainDataBlock.setVisibility(View.GONE);
        }

        // The screen title is the localized "chapter_title" of the cached "chapters" entry keyed
        // by chapterId. If the cache or that key is missing, the JSONException is logged and the
        // default title stays.
        JSONObject subchapterData = new JSONObject();
        try {
            String tempJSONString = app.getDatabase().getCachedData("chapters");
            if (tempJSONString != null) {
                subchapterData = new JSONObject(tempJSONString);
            }
            setTitle(app.getLocalizedString(subchapterData.getJSONObject(chapterId), "chapter_title"));
        } catch (JSONException e) { e.printStackTrace(); }


        // The gallery is shown only when img1 has more than one character. Images in img2 to img6
        // alone still fill imageUrls but do not show the pager.
        boolean noimages = true;
        try {
            articleData = new JSONObject(articleString);

            imageUrls = new JSONArray();
            if (articleData.getString("img1").length() > 1) {
                noimages = false;
            }
            else {
                noimages = true;
            }

            // Each slot img1 to img6 counts only when its string is longer than one character, so
            // "" and one-character values are skipped. The kept names stay in slot order, and the
            // pager positions index into that order.
            if (articleData.getString("img1").length() > 1) {
                imageUrls.put(articleData.getString("img1"));
            }
            if (articleData.getString("img2").length() > 1) {
                imageUrls.put(articleData.getString("img2"));
            }
            if (articleData.getString("img3").length() > 1) {
                imageUrls.put(articleData.getString("img3"));
            }
            if (articleData.getString("img4").length() > 1) {
                imageUrls.put(articleData.getString("img4"));
            }
            if (articleData.getString("img5").length() > 1) {
                imageUrls.put(articleData.getString("img5"));
            }
            if (articleData.getString("img6").length() > 1) {
                imageUrls.put(articleData.getString("img6"));
            }

            // With no usable image at all, the screen drops to the compact layout, whatever the
            // chapter.
            if (imageUrls.length() == 0){
                compactLayout = true;
            }

            TextView title = (TextView) findViewById(R.id.title);
            title.setText(app.getLocalizedString(articleData, "title"));
            // Chapter "10" shows its title in normal weight, aligned to the text start and with a
            // separator line, instead of the layout's default style.
            if (chapterId.equals("10")) {
                title.setTypeface(null, Typeface.NORMAL);
                title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                findViewById(R.id.titleline).setVisibility(View.VISIBLE);
            }

            // Only ratings 1 to 5 get stars. The drawable is looked up by name, so a rate of 3
            // loads the drawable "star3".
            if (articleData.getInt("rate") > 0 && articleData.getInt("rate") < 6) {
                ImageView stars = (ImageView) findViewById(R.id.stars);
                stars.setImageResource(getResources().getIdentifier("star" + articleData.getInt("rate"), "drawable",
                        getPackageName()));
                stars.setVisibility(View.VISIBLE);
            };

            LinearLayout bookBlock = (LinearLayout) findViewById(R.id.book_layout);
            // The book button needs a non-empty "url1" and a non-compact layout.
            if (compactLayout || !articleData.has("url1") || articleData.getString("url1").length() == 0){
                bookBlock.setVisibility(View.GONE);
            }

            ((LinearLayout) findViewById(R.id.book_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "";
                    try {
                        url = articleData.getString("url1");
                    } catch (JSONException e) {
                        return;
                    }
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });

            LinearLayout mapBlock = (LinearLayout) findViewById(R.id.map_layout);
            // The map shortcut is hidden only when both coordinates are exactly 0; a point with
            // one zero coordinate still shows it.
            if (compactLayout || (articleData.getDouble("lat") == 0 && articleData.getDouble("lon") == 0)){
                mapBlock.setVisibility(View.GONE);
            }
            // Link to map fragment
            ((LinearLayout) findViewById(R.id.map_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the map item makes the bottom-nav listener above show and refresh
                    // the map fragment.
                    selectNavItem(1);
                }
            });

            LinearLayout callBlock = (LinearLayout) findViewById(R.id.call_layout);
            // The call block needs a non-empty "phone"; the button's listener is attached even
            // when the block is hidden.
            if (compactLayout || !articleData.has("phone") || articleData.getString("phone").length() == 0){
                callBlock.setVisibility(View.GONE);
            }
            ((LinearLayout) findViewById(R.id.call_button)).setOnClickListener(new ClickActionListener(this, 0));


            LinearLayout metroBlock = (LinearLayout) findViewById(R.id.metro_layout);
            // The metro shortcut also needs MyApplication.ready, besides non-zero coordinates and
            // a non-compact layout.
            if (compactLayout || !MyApplication.ready || (articleData.getDouble("lat") == 0 && articleData.getDouble("lon") == 0)) {
                metroBlock.setVisibility(View.GONE);
            }
            ((LinearLayout) findViewById(R.id.metro_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AppState's static fields must all be set before the metro activity starts.
                    // The route state in prefs is reset so it opens with no stations chosen and no
                    // route (currentRoute -1). The start point is the article's position.
                    try {
                        AppState.getInstance();
                        com.dordafen.metro.AppState.prefs = MyApplication.prefs;
                        com.dordafen.metro.AppState.prefsEditor = MyApplication.prefsEditor;
                        com.dordafen.metro.AppState.defaultLang = MyApplication.systemLanguage;
                        com.dordafen.metro.AppState.context = app.getApplicationContext();
                        com.dordafen.metro.AppState.getInstance().loadFavorites();
                        com.dordafen.metro.AppState.userLocation = MyApplication.lastLocation;
                        com.dordafen.metro.AppState.sharedText = getString(R.string.app_prefix);

                        com.dordafen.metro.AppState.lastLocation = new Location("provider");
                        com.dordafen.metro.AppState.lastLocation.setLatitude(articleData.getDouble("lat"));
                        com.dordafen.metro.AppState.lastLocation.setLongitude(articleData.getDouble("lon"));

                        com.dordafen.metro.AppState.prefsEditor.putStringSet("alldata", new HashSet<String>());
                        com.dordafen.metro.AppState.prefsEditor.putString("allstr", "");
                        com.dordafen.metro.AppState.prefsEditor.putString("stationFrom", "{}");
                        com.dordafen.metro.AppState.prefsEditor.putString("stationTo", "{}");
                        com.dordafen.metro.AppState.prefsEditor.putString("from", "");
                        com.dordafen.metro.AppState.prefsEditor.putString("to", "");
                        com.dordafen.metro.AppState.prefsEditor.putInt("currentRoute", -1);
                        // commit writes synchronously, so the reset route keys are stored before
                        // the metro activity starts and reads them.
                        com.dordafen.metro.AppState.prefsEditor.commit();
                        com.dordafen.metro.AppState.metroData = new JSONObject();


                        // Without a cached "metro" entry, metroData stays empty, the canvas
                        // lookups below throw JSONException, and the canvas size is left unset.
                        String linesString = app.getDatabase().getCachedData("metro");

                        if (linesString != null) {
                            com.dordafen.metro.AppState.metroData = new JSONObject(linesString);
                        }

                        // The canvas is the first map's size plus fixed margins: a "w" of 1000 and
                        // an "h" of 800 give 1200 by 900.
                        com.dordafen.metro.AppState.canvasWidth = com.dordafen.metro.AppState.metroData
                                .getJSONObject("metro")
                                .getJSONArray("metro")
                                .getJSONObject(0)
                                .getInt("w")+200;
                        com.dordafen.metro.AppState.canvasHeight = com.dordafen.metro.AppState.metroData
                                .getJSONObject("metro")
                                .getJSONArray("metro")
                                .getJSONObject(0)
                                .getInt("h")+100;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    };
                    Intent intent = new Intent(activity, com.dordafen.metro.MainIntroActivity.class);
                    startActivity(intent);
                }
            });

            LinearLayout webBlock = (LinearLayout) findViewById(R.id.web_layout);
            if (compactLayout || !articleData.has("site") || articleData.getString("site").length() == 0){
                webBlock.setVisibility(View.GONE);
            }
            ((LinearLayout) findViewById(R.id.web_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "";
                    try {
                        url = articleData.getString("site");
                    } catch (JSONException e) {
                        return;
                    }
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });

            // Pairs of (JSON key, row label), read two at a time: pair i is at indexes i*2 and
            // i*2+1, so i = 2 gives "booking_price" with its label. The loop bound 7 is the pair
            // count, so adding a pair means raising it.
            String[] adress = {
                    "type", getString(R.string.type_of_facility),
                    "cuisine", getString(R.string.cuisine),
                    "booking_price", getString(R.string.price_from),
                    "price", getString(R.string.price),
                    "work", getString(R.string.working_hours),
                    "cass", getString(R.string.offices_working_hours),
                    "cap", getString(R.string.capacity)
            };
            // dt collects HTML rows for the info panel and loc those for the contacts panel. A row
            // appears only for a key that is present, whose localized value is non-empty and not
            // "0".
            String dt = "", loc = "";
            for (int i = 0; i < 7; i++) {
                String key = adress[i * 2];
                String val = adress[i * 2 + 1];
                if (articleData.has(key)) {
                    String value = app.getLocalizedString(articleData, key);
                    if (value.length() > 0 && !value.equals("0")) {
                        if (key.contains("price")) {
                            // booking_price is replaced by the local-rate amount rounded to a
                            // whole number before the currency step below.
                            if (key.equals("booking_price")) {
                                value = Math.round(app.applyLocalRate(articleData.getDouble("booking_price"))) + "";
                            }
                            // Strip the currency name and convert the amount; left as is if it is not a number
                            try {
                                // For example, a price of "25" followed by
                                // MyApplication.currencyName becomes "25", goes through
                                // convertCurrency and gets MyApplication.currencyFrom appended. A
                                // value that does not parse as a double after stripping keeps its
                                // original text.
                                String price = value.replace(MyApplication.currencyName, "").trim();
                                value = app.convertCurrency(Double.parseDouble(price)) + " " + MyApplication.currencyFrom;
                            }
                            catch (Exception e) {}
                        }
                        // In chapter 5 the "price" row is labelled as an average cheque instead of
                        // the plain price label.
                        if (chapterId.equals("5") && key.equals("price")) {
                            val = getString(R.string.average_cheque);
                        }
                        // Each row has the form "<b>Label:</b> <span class='dt'>value</span><br
                        // />", and rows follow the order of the pairs.
                        dt += "<b>" + val + ":</b> <span class='dt'>" + value + "</span><br />";
                    }
                }
            }

            // ------------ begin cuisines ---------------------
            JSONObject subchapters = new JSONObject();
            try {
                String tempSubJSONString = app.getDatabase().getCachedData("subchapters");
                if (tempSubJSONString != null) {
                    subchapters = new JSONObject(tempSubJSONString);
                }
            } catch (JSONException e) { e.printStackTrace();}

            JSONArray subnews = new JSONArray();
            try {
                String tempSubNewsJSONString = app.getDatabase().getCachedData("news_subchapters");
                if (tempSubNewsJSONString != null) {
                    subnews = new JSONArray(tempSubNewsJSONString);
                }
            } catch (JSONException e) { e.printStackTrace();}

            Integer articleId = articleData.getInt("id");
            ArrayList<String> cuisines = new java.util.ArrayList();
            // news_subchapters links articles to subchapters. Every link whose news_id equals this
            // article's id and whose subchapter belongs to chapter 5 adds that subchapter's title.
            // A link to a subchapter id missing from the map throws, and the outer catch stops the
            // rest of the setup.
            for (int j=0; j<subnews.length(); j++) {
                JSONObject jo = subnews.getJSONObject(j);
                if (jo.getInt("news_id") == articleId){
                    JSONObject subObj = subchapters.getJSONObject(jo.getString("subchapter_id"));
                    if (subObj.getInt("chapter_id") == 5) {
                        cuisines.add(app.getLocalizedString(subObj, "subchapter_title"));
                    }
                }
            }

            // Cuisines are joined into one row, for example "A, B", after the other info rows.
            if (cuisines.size() > 0) {
                dt += "<b>" + getString(R.string.cuisine) + ":</b> <span class='dt'>" + TextUtils.join(", ", cuisines) + "</span><br />";
            }
            // ------------ end cuisines ---------------------

            WebView ds = (WebView) findViewById(R.id.info);
            if (compactLayout || dt.length() == 0) {
                ds.setVisibility(View.GONE);
            }
            else {
                ds.setBackgroundColor(getResources().getColor(R.color.article_bg));
                ds.setWebChromeClient(new WebChromeClient());
                // The asset base URL lets relative files in the HTML, such as the marker and phone
                // icons in loc, load from the app's assets.
                ds.loadDataWithBaseURL("file:///android_asset/", renderTemplate(dt), "text/html", "UTF-8", "null");
            }

            // The article body is hidden when its localized text is empty. It is the only web view
            // here that has JavaScript enabled.
            WebView bodyView = (WebView) findViewById(R.id.text);
            String body = app.getLocalizedString(articleData, "text");
            if (body.length() == 0) {
                bodyView.setVisibility(View.GONE);
            }
            else {
                bodyView.setBackgroundColor(getResources().getColor(R.color.article_bg));
                bodyView.setWebChromeClient(new WebChromeClient());
                bodyView.getSettings().setJavaScriptEnabled(true);
                body = buildContent(body, !compactLayout);
                bodyView.loadDataWithBaseURL("file:///android_asset/", body, "text/html", "UTF-8", "null");
            }

            loc = "";
            double latitude = articleData.getDouble("lat");
            double longitude = articleData.getDouble("lon");
            // Distance is shown only when a last known location exists and both coordinates are
            // non-zero. This is stricter than the map block, which hides only when both are zero.
            if (MyApplication.lastLocation != null && latitude != 0 && longitude != 0){
                Location curentLocationObject = new Location("");
                curentLocationObject.setLatitude(latitude);
                curentLocationObject.setLongitude(longitude);
                // Location.distanceTo returns metres as a float; the int cast truncates it, for
                // example 1234.9 to 1234.
                int distance = (int) MyApplication.lastLocation.distanceTo(curentLocationObject);
                loc = "<span class='loc'><img width='16' height='16' src='mapmarker7_.png' align='absmiddle' /> " + app.formatDistance(distance) + " </span> <br />";
            }

            // The phone line does not depend on a location, so the contacts panel can show a phone
            // or an address alone.
            if (articleData.has("phone") && articleData.getString("phone").length() > 0) {
                loc += "<span style='whitespace:no-wrap' class='loc'><img width='16' height='16' src='icon7_call.png' align='absmiddle' />&nbsp;" + articleData.getString("phone") + "</span> <br />";
            }
            if (articleData.has("addr") && app.getLocalizedString(articleData, "addr").length() > 0) {
                loc += app.getLocalizedString(articleData, "addr") + "<br />";
            }

            ds = (WebView) findViewById(R.id.contacts);
            if (compactLayout || loc.length() == 0) {
                ds.setVisibility(View.GONE);
            }
            else {
                // The heading is added only after the emptiness check, so it never appears over an
                // empty panel.
                loc = getString(R.string.adress_contacts)+":<br />" + loc;
                ds.setBackgroundColor(getResources().getColor(R.color.article_bg));
                ds.setWebChromeClient(new WebChromeClient());
                ds.loadDataWithBaseURL("file:///android_asset/", renderTemplate(loc), "text/html", "UTF-8", "null");
            }

            LinearLayout ratingBlock = findViewById(R.id.rating);
            TextView ratingValue = (TextView) findViewById(R.id.ratingVal);

            // The first positive value wins, in the order booking_rate, then "4sq", then rate.
            // Locale.ENGLISH keeps a dot as decimal separator, so 4 shows as "4.0" in every
            // locale. With none positive, the whole block is hidden.
            if (articleData.has("booking_rate") && !articleData.isNull("booking_rate") && articleData.getDouble("booking_rate") > 0) {
                ratingValue.setText(String.format(Locale.ENGLISH, "%1.1f", articleData.getDouble("booking_rate")));
            }
            else if (articleData.has("4sq") && !articleData.isNull("4sq") && articleData.getDouble("4sq") > 0) {
                ratingValue.setText(String.format(Locale.ENGLISH, "%1.1f", articleData.getDouble("4sq")));
            }
            else if (articleData.has("rate") && !articleData.isNull("rate") && articleData.getDouble("rate") > 0) {
                ratingValue.setText(String.format(Locale.ENGLISH, "%1.1f", articleData.getDouble("rate")));
            }
            else {
                ratingValue.setVisibility(View.GONE);
                ratingBlock.setVisibility(View.GONE);
            }
            // The comments listener is attached even when the rating block is hidden.
            ratingBlock.setOnClickListener(new CommentsClickListener(this));

            StickyScrollView scrollView = findViewById(R.id.mainScroll);
            LinearLayout iconsLayout = ((LinearLayout) findViewById(R.id.icons_layout));
            LinearLayout iconsTipLayout = ((LinearLayout) findViewById(R.id.icons_tip_layout));
            // The order of these flags must match tips, the six icon buttons and the balloons
            // array. The touch listener picks a balloon by the integer tag of the touched button.
            // The card flag is set by any one of visa, mastercard or aexpress.
            boolean[] iconDefs = {
                    articleData.getInt("en_menu") > 0,
                    articleData.getInt("livemusic") > 0,
                    articleData.getInt("nosmoking") > 0,
                    articleData.getInt("wifi") > 0,
                    (articleData.getInt("visa") > 0 || articleData.getInt("mastercard") > 0 || articleData.getInt("aexpress") > 0),
                    articleData.getInt("playground") > 0
            };
            String[] tips = {
                    getString(R.string.menu_in_english),
                    getString(R.string.live_music),
                    getString(R.string.non_smoking),
                    getString(R.string.free_wifi),
                    getString(R.string.payment_with_credit_card),
                    getString(R.string.summer_terrace),
            };
            int val_color = getResources().getColor(R.color.val);
            // If any flag is set, all six icons are shown: features that are present keep full
            // opacity and the rest are dimmed to 0.23, so the row always has the same six
            // positions.
            if (iconDefs[0] || iconDefs[1] || iconDefs[2] || iconDefs[3] || iconDefs[4] || iconDefs[5]) {
                iconsLayout.setVisibility(View.VISIBLE);
                ImageButton ib = findViewById(R.id.menu);
                ib.getDrawable().setTint(val_color);
                if (!iconDefs[0]) {
                    ib.setAlpha((float) 0.23);
                }
                ib = findViewById(R.id.music);
                ib.getDrawable().setTint(val_color);
                if (!iconDefs[1]) {
                    ib.setAlpha((float) 0.23);
                }
                ib = findViewById(R.id.nosmoke);
                ib.getDrawable().setTint(val_color);
                if (!iconDefs[2]) {
                    ib.setAlpha((float) 0.23);
                }
                ib = findViewById(R.id.wifi1);
                ib.getDrawable().setTint(val_color);
                if (!iconDefs[3]) {
                    ib.setAlpha((float) 0.23);
                }
                ib = findViewById(R.id.card);
                ib.getDrawable().setTint(val_color);
                if (!iconDefs[4]) {
                    ib.setAlpha((float) 0.23);
                }
                ib = findViewById(R.id.summer);
                ib.getDrawable().setTint(val_color);
                if (!iconDefs[5]) {
                    ib.setAlpha((float) 0.23);
                }

                // One balloon per icon, each reading "tip: yes" or "tip: no". Balloons sit above
                // the icons with the arrow at the bottom, take 60% of the width, fade and close on
                // their own after 3 seconds. Tying them to this activity's lifecycle lets the
                // library close them when the activity goes away.
                final Balloon[] balloons = new Balloon[6];
                int bColor = ContextCompat.getColor(getBaseContext(), android.R.color.black);

                Balloon.Builder builder = new Balloon.Builder(this);
                builder.setArrowSize(10);
                builder.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder.setAutoDismissDuration(3000L);
                builder.setWidthRatio(0.6f);
                builder.setHeight(65);
                builder.setTextSize(15f);
                builder.setArrowPosition(0.5f);
                builder.setCornerRadius(4f);
                builder.setAlpha(0.9f);
                builder.setText(tips[0] + ": " + (iconDefs[0] ? getString(R.string.yes) : getString(R.string.no)));
                builder.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.menu));
                builder.setBackgroundColor(bColor);
                builder.setBalloonAnimation(BalloonAnimation.FADE);
                builder.setLifecycleOwner(this);
                balloons[0] = builder.build();

                Balloon.Builder builder2 = new Balloon.Builder(this);
                builder2.setArrowSize(10);
                builder2.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder2.setAutoDismissDuration(3000L);
                builder2.setWidthRatio(0.6f);
                builder2.setHeight(65);
                builder2.setTextSize(15f);
                builder2.setArrowPosition(0.5f);
                builder2.setCornerRadius(4f);
                builder2.setAlpha(0.9f);
                builder2.setText(tips[1] + ": " + (iconDefs[1] ? getString(R.string.yes) : getString(R.string.no)));
                builder2.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder2.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.music));
                builder2.setBackgroundColor(bColor);
                builder2.setBalloonAnimation(BalloonAnimation.FADE);
                builder2.setLifecycleOwner(this);
                balloons[1] = builder2.build();

                Balloon.Builder builder3 = new Balloon.Builder(this);
                builder3.setArrowSize(10);
                builder3.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder3.setAutoDismissDuration(3000L);
                builder3.setWidthRatio(0.6f);
                builder3.setHeight(65);
                builder3.setTextSize(15f);
                builder3.setArrowPosition(0.5f);
                builder3.setCornerRadius(4f);
                builder3.setAlpha(0.9f);
                builder3.setText(tips[2] + ": " + (iconDefs[2] ? getString(R.string.yes) : getString(R.string.no)));
                builder3.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder3.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.nosmoke));
                builder3.setBackgroundColor(bColor);
                builder3.setBalloonAnimation(BalloonAnimation.FADE);
                builder3.setLifecycleOwner(this);
                balloons[2] = builder3.build();

                Balloon.Builder builder4 = new Balloon.Builder(this);
                builder4.setArrowSize(10);
                builder4.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder4.setAutoDismissDuration(3000L);
                builder4.setWidthRatio(0.6f);
                builder4.setHeight(65);
                builder4.setTextSize(15f);
                builder4.setArrowPosition(0.5f);
                builder4.setCornerRadius(4f);
                builder4.setAlpha(0.9f);
                builder4.setText(tips[3] + ": " + (iconDefs[3] ? getString(R.string.yes) : getString(R.string.no)));
                builder4.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder4.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.wifi));
                builder4.setBackgroundColor(bColor);
                builder4.setBalloonAnimation(BalloonAnimation.FADE);
                builder4.setLifecycleOwner(this);
                balloons[3] = builder4.build();

                Balloon.Builder builder5 = new Balloon.Builder(this);
                builder5.setArrowSize(10);
                builder5.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder5.setAutoDismissDuration(3000L);
                builder5.setWidthRatio(0.6f);
                builder5.setHeight(65);
                builder5.setTextSize(15f);
                builder5.setArrowPosition(0.5f);
                builder5.setCornerRadius(4f);
                builder5.setAlpha(0.9f);
                builder5.setText(tips[4] + ": " + (iconDefs[4] ? getString(R.string.yes) : getString(R.string.no)));
                builder5.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder5.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.card));
                builder5.setBackgroundColor(bColor);
                builder5.setBalloonAnimation(BalloonAnimation.FADE);
                builder5.setLifecycleOwner(this);
                balloons[4] = builder5.build();

                Balloon.Builder builder6 = new Balloon.Builder(this);
                builder6.setArrowSize(10);
                builder6.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder6.setAutoDismissDuration(3000L);
                builder6.setWidthRatio(0.6f);
                builder6.setHeight(65);
                builder6.setTextSize(15f);
                builder6.setArrowPosition(0.5f);
                builder6.setCornerRadius(4f);
                builder6.setAlpha(0.9f);
                builder6.setText(tips[5] + ": " + (iconDefs[5] ? getString(R.string.yes) : getString(R.string.no)));
                builder6.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder6.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.summer));
                builder6.setBackgroundColor(bColor);
                builder6.setBalloonAnimation(BalloonAnimation.FADE);
                builder6.setLifecycleOwner(this);
                balloons[5] = builder6.build();

                // A single touch listener on the whole row, not on each button, so a finger
                // dragged along the row moves the tooltip from icon to icon.
                iconsLayout.setOnTouchListener(new IconTouchListener(scrollView, iconsLayout, balloons, iconsTipLayout));
            } else {
                iconsLayout.setVisibility(View.GONE);
            }

            LinearLayout hotelTipLayout = ((LinearLayout) findViewById(R.id.hotel_tip_layout));
            LinearLayout hotel = (LinearLayout) findViewById(R.id.hotel_layout);

            // Every child of the hotel row is cast to ImageButton, so any other view type there
            // throws and ends the setup through the outer catch.
            for(int i=0; i<hotel.getChildCount(); i++) {
                ImageButton ib = (ImageButton) hotel.getChildAt(i);
                ib.getDrawable().setTint(val_color);
            }

            // The hotel row appears only when "hotel_rooms" is positive. Its six balloons, by
            // index, cover wifi and parking (free or paid), check-in and check-out times, pets,
            // and the room count.
            if (articleData.has("hotel_rooms") && articleData.getInt("hotel_rooms") > 0) {
                final Balloon[] balloons = new Balloon[6];
                int bColor = ContextCompat.getColor(getBaseContext(), android.R.color.black);

                Balloon.Builder builder = new Balloon.Builder(this);
                builder.setArrowSize(10);
                builder.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder.setAutoDismissDuration(3000L);
                builder.setWidthRatio(0.6f);
                builder.setHeight(65);
                builder.setTextSize(15f);
                builder.setArrowPosition(0.5f);
                builder.setCornerRadius(4f);
                builder.setAlpha(0.9f);
                builder.setText(getString(R.string.wifi) + ": " + (articleData.getInt("hotel_wifi") > 0 ? getString(R.string.free) : getString(R.string.paid)));
                builder.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.wi_fi));
                builder.setBackgroundColor(bColor);
                builder.setBalloonAnimation(BalloonAnimation.FADE);
                builder.setLifecycleOwner(this);
                balloons[0] = builder.build();

                Balloon.Builder builder2 = new Balloon.Builder(this);
                builder2.setArrowSize(10);
                builder2.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder2.setAutoDismissDuration(3000L);
                builder2.setWidthRatio(0.6f);
                builder2.setHeight(65);
                builder2.setTextSize(15f);
                builder2.setArrowPosition(0.5f);
                builder2.setCornerRadius(4f);
                builder2.setAlpha(0.9f);
                builder2.setText(getString(R.string.parking) + ": " + (articleData.getInt("hotel_parking") > 0 ? getString(R.string.free) : getString(R.string.paid)));
                builder2.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder2.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.parking));
                builder2.setBackgroundColor(bColor);
                builder2.setBalloonAnimation(BalloonAnimation.FADE);
                builder2.setLifecycleOwner(this);
                balloons[1] = builder2.build();

                Balloon.Builder builder3 = new Balloon.Builder(this);
                builder3.setArrowSize(10);
                builder3.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder3.setAutoDismissDuration(3000L);
                builder3.setWidthRatio(0.6f);
                builder3.setHeight(65);
                builder3.setTextSize(15f);
                builder3.setArrowPosition(0.5f);
                builder3.setCornerRadius(4f);
                builder3.setAlpha(0.9f);
                builder3.setText(getString(R.string.hotel_check_in) + ": " + app.getLocalizedString(articleData, "hotel_checkin"));
                builder3.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder3.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.check_in));
                builder3.setBackgroundColor(bColor);
                builder3.setBalloonAnimation(BalloonAnimation.FADE);
                builder3.setLifecycleOwner(this);
                balloons[2] = builder3.build();

                Balloon.Builder builder4 = new Balloon.Builder(this);
                builder4.setArrowSize(10);
                builder4.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder4.setAutoDismissDuration(3000L);
                builder4.setWidthRatio(0.6f);
                builder4.setHeight(65);
                builder4.setTextSize(15f);
                builder4.setArrowPosition(0.5f);
                builder4.setCornerRadius(4f);
                builder4.setAlpha(0.9f);
                builder4.setText(getString(R.string.hotel_check_out) + ": " + app.getLocalizedString(articleData, "hotel_checkout"));
                builder4.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder4.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.check_out));
                builder4.setBackgroundColor(bColor);
                builder4.setBalloonAnimation(BalloonAnimation.FADE);
                builder4.setLifecycleOwner(this);
                balloons[3] = builder4.build();

                Balloon.Builder builder5 = new Balloon.Builder(this);
                builder5.setArrowSize(10);
                builder5.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder5.setAutoDismissDuration(3000L);
                builder5.setWidthRatio(0.6f);
                builder5.setHeight(65);
                builder5.setTextSize(15f);
                builder5.setArrowPosition(0.5f);
                builder5.setCornerRadius(4f);
                builder5.setAlpha(0.9f);
                builder5.setText(articleData.getInt("hotel_pets") > 0 ? getString(R.string.pets_allowed) : getString(R.string.pets_not_allowed));
                builder5.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder5.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.pets));
                builder5.setBackgroundColor(bColor);
                builder5.setBalloonAnimation(BalloonAnimation.FADE);
                builder5.setLifecycleOwner(this);
                balloons[4] = builder5.build();

                Balloon.Builder builder6 = new Balloon.Builder(this);
                builder6.setArrowSize(10);
                builder6.setArrowOrientation(ArrowOrientation.BOTTOM);
                builder6.setAutoDismissDuration(3000L);
                builder6.setWidthRatio(0.6f);
                builder6.setHeight(65);
                builder6.setTextSize(15f);
                builder6.setArrowPosition(0.5f);
                builder6.setCornerRadius(4f);
                builder6.setAlpha(0.9f);
                builder6.setText(getString(R.string.rooms) + ": " + app.getLocalizedString(articleData, "hotel_rooms"));
                builder6.setTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
                builder6.setIconDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.hotel_room));
                builder6.setBackgroundColor(bColor);
                builder6.setBalloonAnimation(BalloonAnimation.FADE);
                builder6.setLifecycleOwner(this);
                balloons[5] = builder6.build();

                hotel.setOnTouchListener(new HotelIconTouchListener(scrollView, hotel, balloons, hotelTipLayout));
                hotel.setVisibility(View.VISIBLE);
            } else {
                hotel.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        galleryPager = findViewById(R.id.galleryPager);
        UnderlinePageIndicator indicator = findViewById(R.id.indicators);

        if (noimages) {
            galleryPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        else {
            // The adapter makes one page per entry in imageUrls, so it is created only after that
            // array is filled above.
            ImagePagerAdapter galleryAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            galleryPager.setAdapter(galleryAdapter);
            // Keeps up to three pages on each side alive, so swiping back and forth does not
            // reload images that are already in memory.
            galleryPager.setOffscreenPageLimit(3);
            galleryPager.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
            indicator.setFades(false);
            indicator.setViewPager(galleryPager);
            indicator.setSelectedColor(getResources().getColor(R.color.themeOrange));
        }


        mapFragment = (TabMap)getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // The map starts hidden, so the article tab shows first. The fragment is told which
        // chapter and point to use, and with showToolbar false it shows no toolbar of its own.
        mapFragment.rootView.setVisibility(View.GONE);
        mapFragment.showToolbar = false;
        mapFragment.chapterId = chapterId;
        try {
            mapFragment.poiId = articleData.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.article_menu, menu);
        // Exactly one of add and remove stays visible: a favourite hides "add", anything else
        // hides "remove". invalidateOptionsMenu in onOptionsItemSelected reruns this method after
        // each change.
        boolean isFavorite = false;
        try {
            isFavorite = MyApplication.getFavorites().contains(articleData.getString("id"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        menu.findItem(isFavorite ? R.id.article_add2fav : R.id.article_remove_fav).setVisible(false);
        // Sharing sends the first gallery image, so it is offered only when there is one.
        menu.findItem(R.id.article_share).setVisible(imageUrls != null && imageUrls.length() > 0);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the clock runnable, which would otherwise keep rescheduling itself on the main
        // looper after the activity is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 0 selects the article tab and 1 the map tab; other values do nothing. setSelectedItemId runs
     * the bottom-nav listener, which switches the views.
     */
    public void selectNavItem(int index) {
        if (index == 0) {
            bottomNav.setSelectedItemId(R.id.navigation_home);
        }
        if (index == 1) {
            bottomNav.setSelectedItemId(R.id.navigation_map);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up first returns from the map to the article and finishes only from the article tab, as
        // the back button does.
        if(item.getItemId() == android.R.id.home) {
            if (selectedItem != R.id.navigation_home)
                selectNavItem(0);
            else
                finish();
        }

        if (item.getItemId() == R.id.article_add2fav) {
            try {
                MyApplication.getFavorites().add(articleData.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The favourites set is saved after every change, and the menu is rebuilt so the
            // opposite action appears.
            MyApplication.saveFavorites();
            invalidateOptionsMenu();
        }

        if (item.getItemId() == R.id.article_remove_fav) {
            try {
                MyApplication.getFavorites().remove(articleData.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyApplication.saveFavorites();
            invalidateOptionsMenu();
        }

        if (item.getItemId() == R.id.article_share) {
            shareImage();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 101 is the code shareImage uses for its storage request; once it is granted, sharing
            // is retried at once. Any other code goes to the superclass.
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedItem != R.id.navigation_home)
            selectNavItem(0);
        else
            super.onBackPressed();
    }

    /**
     * Saves the first gallery image as a PNG in the public Pictures folder and offers it to a
     * share chooser together with the article title, the text and the app's store page.
     */
    public void shareImage() {
        int permission_ok = 1;
        // Runtime permissions exist only from Android M (API 23) onward. Before that, the manifest
        // permission is enough and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                permission_ok = 0;
            }
        }
        if (permission_ok == 0)
            return;


        // Nothing to share until the first gallery image has loaded.
        if (firstImage == null || !(firstImage.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bm = ((BitmapDrawable)firstImage.getDrawable()).getBitmap();

        // The file name is fixed, so each share overwrites the previous Share.png.
        String extr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
        String fname = "Share.png";
        String myPath = extr + fname;
        File file = new File(myPath);

        try {
            OutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String urlToShare = file.getPath();

        // The authority is the package name plus ".provider", so it must match a FileProvider
        // declared with that authority, or getUriForFile fails.
        android.net.Uri uri = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".provider", new File(urlToShare));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI without any storage
        // permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        share.putExtra(Intent.EXTRA_SUBJECT, app.getLocalizedString(articleData, "title"));
        share.putExtra(Intent.EXTRA_TEXT, app.getLocalizedString(articleData, "text") + "\r\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());

        share.setType("image/png");
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    /**
     * One gallery page. Its image index comes from the "section_number" argument set by
     * ImagePagerAdapter.
     */
    public static class ImageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_img, container, false);
            ImageView coverImageView = (ImageView) rootView.findViewById(R.id.img);

            int position = getArguments().getInt("section_number");

            // The same 479:298 height rule as in onCreate, applied to the image view itself so
            // each page fills the pager.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            Double screenHeightDouble = Double.valueOf(screenWidth);
            screenHeightDouble = screenHeightDouble / 479;
            screenHeightDouble = screenHeightDouble * 298;

            int screenHeight = screenHeightDouble.intValue();

            try {
                coverImageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
                // Only page 0 registers its view for sharing. Because of the offscreen limit, that
                // page may be destroyed and created again, which registers it again.
                if (position == 0) {
                    ((Article) getActivity()).firstImage = coverImageView;
                }
                // The stored image name is joined to BASE_URL plus "/uploads/i/i/" as in the
                // main-data block. A position past the end of imageUrls throws a JSONException,
                // which is only logged, and the page stays empty.
                Picasso.get()
                        .load(MyApplication.config.getString("BASE_URL") + "/uploads/i/i/" + ((Article) getActivity()).imageUrls.getString(position))
                        .into(coverImageView, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rootView;
        }
    }

    /**
     * Inner class, so getCount can read the activity's imageUrls directly.
     */
    public class ImagePagerAdapter extends FragmentPagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are created on demand and know only their index, and the image itself is read
            // from the activity when the view is built.
            Fragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per entry in imageUrls.
            return imageUrls.length();
        }
    }

}
