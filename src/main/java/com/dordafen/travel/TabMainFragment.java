/*
 * Home-screen fragment that builds a grid of chapter tiles and an image-slide pager from cached
 * JSON read through app.getDatabase(). loadData fills the static slides, chapters and bindings,
 * and adds fixed tiles for flights, currency, premium and settings, plus discover-more, SOS and
 * offline download when their conditions hold. populateChapters sorts the chapters by chapter_pos
 * and lays them out in rows of up to two tiles. chapterClickListener sends a tapped tile either to
 * a dedicated activity or to an article list built from the bindings. EventBus messages and
 * onResume keep the grid and the offline and premium rows in step with reloads, downloads and
 * purchases.
 */
package com.dordafen.travel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordafen.currencyconverter.MainActivity;
import com.dordafen.metro.AppState;
import com.dordafen.travel.flightstatus.AirportsActivity;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import app.currency.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMainFragment  extends Fragment {

    public GalleryPagerAdapter pagerAdapter;
    public ViewPager galleryPager;
    /**
     * Static, so the pager's page count and every GalleryImageFragment read the list built by the
     * latest loadData call.
     */
    static public JSONArray slides;
    /**
     * Chapter objects keyed by name; click routing and layout read their chapter_id, chapter_title
     * and chapter_url, never the key.
     */
    static public JSONObject chapters;
    /**
     * Each binding links a news_id to a chapter_id and a city_id; chapterClickListener filters
     * them per chapter.
     */
    static public JSONArray bindings;
    public MyApplication app;


    /**
     * One listener is shared by every tile. The view's tag is the chapter object set in
     * populateChapters. The special chapter ids are checked in turn, and each match starts its
     * activity and returns.
     */
    public View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("TabMain", "onClick: "+v.getTag().toString());

            final JSONObject chapter = (JSONObject) v.getTag();
            try {
                if (chapter.getString("chapter_id").equals("8")) {
                    Intent intent = new Intent(getContext(), Weather.class);
                    startActivity(intent);
                    return;
                }
                if (chapter.getString("chapter_id").equals("settings")) {
                    Intent intent = new Intent(getContext(), SettingsActivity.class);
                    startActivityForResult(intent, 777);

                    return;
                }
                if (chapter.getString("chapter_id").equals("premium")) {
                    ((MainIntroActivity)getActivity()).launchBillingFlow();

                    return;
                }
                if (chapter.getString("chapter_id").equals("sos")) {
                    Intent intent = new Intent(getContext(), SOS.class);
                    startActivity(intent);
                    return;
                }

                if (chapter.getString("chapter_id").equals("offline")) {
                    // Once an offline map exists, this tile does nothing. The row is also hidden
                    // in onResume() and on the offlinedl event.
                    if (app.hasOfflineMap()) return;
                    Intent intent = new Intent(getContext(), DownloadActivity.class);
                    startActivity(intent);
                    return;
                }

                if (chapter.getString("chapter_id").equals("airports")) {
                    Intent intent = new Intent(getContext(), AirportsActivity.class);
                    startActivity(intent);
                    return;
                }
                if (chapter.getString("chapter_id").equals("discovermore")) {
                    Intent intent = new Intent(getContext(), DiscoverMoreActivity.class);
                    startActivity(intent);
                    return;
                }


                if (chapter.getString("chapter_id").equals("xe")) {

                    // Copies the app's preferences, editor, system language and city currency into
                    // the currency converter's static AppSettings before MainActivity starts.
                    AppSettings.getInstance();
                    AppSettings.prefs = MyApplication.prefs;
                    AppSettings.prefsEditor = MyApplication.prefsEditor;
                    AppSettings.defaultLang = MyApplication.systemLanguage;

                    AppSettings.localCurrency = app.config.getString("currency_name");

                    // load cached currency data
                    String xe = app.getDatabase().getCachedData("x");
                    String common = app.getDatabase().getCachedData("c");
                    // cachedData is replaced only when both the x and c entries exist; otherwise
                    // it keeps whatever value it already held.
                    if (xe != null && common != null) {
                        AppSettings.cachedData = new JSONObject();
                        AppSettings.cachedData.put("x", new JSONObject(xe));
                        AppSettings.cachedData.put("c", new JSONObject(common));
                    }
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    app.showAdIfNeeded(getActivity());
                    return;
                }

                if (chapter.getString("chapter_url").equals("subway")) {
                    AppState.getInstance();
                    AppState.prefs = MyApplication.prefs;
                    AppState.prefsEditor = MyApplication.prefsEditor;
                    AppState.defaultLang = MyApplication.systemLanguage;
                    AppState.context = app.getApplicationContext();
                    AppState.sharedText = getString(com.dordafen.travel.amsterdam.R.string.app_prefix);

                    AppState.getInstance().loadFavorites();
                    // metroData and lineArray are reset to empty first, so a missing cache entry
                    // leaves an empty value instead of the previous one.
                    AppState.metroData = new JSONObject();
                    String metro = app.getDatabase().getCachedData("metro");
                    if (metro!=null) AppState.metroData = new JSONObject(metro);

                    AppState.lineArray = new JSONArray();
                    String img = app.getDatabase().getCachedData("img");
                    if (img!=null) AppState.lineArray = new JSONArray(img);

                    try {
                    // The canvas is the first metro entry's w plus 200 by its h plus 100; for
                    // example, w=1000 and h=800 give 1200 by 900. With no metro data the lookup
                    // throws, and the canvas sizes keep their previous values.
                    AppState.canvasWidth = AppState.metroData.getJSONObject("metro").getJSONArray("metro").getJSONObject(0).getInt("w") + 200;
                    AppState.canvasHeight = AppState.metroData.getJSONObject("metro").getJSONArray("metro").getJSONObject(0).getInt("h") + 100;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getContext(), com.dordafen.metro.MainIntroActivity.class);
                    startActivity(intent);
                    app.showAdIfNeeded(getActivity());
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



            // Collects the news_id of every binding for this chapter. A non-numeric chapter_id
            // leaves articleIds empty.
            int category_id =0;
            ArrayList<String> articleIds = new ArrayList<>();
            try {
                category_id = chapter.getInt("chapter_id");

                int city_id = app.config.getInt("CITY_ID");


                for (int i = 0; i < bindings.length(); i++) {
                        JSONObject binding = bindings.getJSONObject(i);
                        // For chapter 1 only, with a positive CITY_ID, bindings for other cities
                        // are skipped. For example, CITY_ID 5 keeps chapter-1 bindings with
                        // city_id 5 and drops those with city_id 3. Other chapters take bindings
                        // from every city.
                        if (category_id==1 && city_id>0 && binding.getInt("chapter_id")==category_id && binding.getInt("city_id")!=city_id) continue;

                        if (binding.getInt("chapter_id")==category_id) {
                            articleIds.add(binding.getString("news_id"));
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

try {

    // The index chapter opens its first article directly; with no binding it opens the list.
    if (chapter.getString("chapter_url").equals("index") && articleIds.size() > 0) {
        Intent intent = new Intent(getContext(), Article.class);
        // The whole article JSON for the first collected id is looked up in the database and
        // passed as an extra.
        intent.putExtra("article", app.getDatabase().getArticleJson(articleIds.get(0)));
        intent.putExtra("chapter", chapter.getString("chapter_id"));
        startActivity(intent);
        return;
    }
} catch (JSONException e) {
    e.printStackTrace();
}


            // Every other chapter, and index when it has no bindings, opens the list with the
            // collected ids, which may be empty.
            Intent intent = new Intent(getContext(), ArticlesListActivity.class);
            intent.putStringArrayListExtra("articles", articleIds);

            try {

            intent.putExtra("title", app.getLocalizedString(chapter, "chapter_title"));
            intent.putExtra("chapter", chapter.getString("chapter_id"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            startActivityForResult(intent, 1);

        }


    };

    /**
     * Copies the array's objects into a list and sorts them ascending by the integer value of key.
     * It returns a new JSONArray and leaves the input unchanged. A non-object element makes
     * getJSONObject throw out to the caller.
     */
    public static JSONArray sortJsonArray(JSONArray array, String key) throws JSONException
    {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for(int i = 0 ; i < array.length() ; i++){
            list.add(array.getJSONObject(i));
        }
        if(list.size()>0) {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {

                    int compare = 0;
                    try {
                        // Subtraction gives ascending order; for example, pos 3 against 7 yields
                        // -4, so 3 comes first. If either object lacks an integer value for key,
                        // the pair counts as equal.
                        int keyA = jsonObjectA.getInt(key);
                        int keyB = jsonObjectB.getInt(key);
                        compare = keyA - keyB;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return compare;
                }
            });
        }
        return new JSONArray(list);
    }

    public View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // app must be set before loadData and populateChapters, which reach the database through
         // it.
         app = (MyApplication) getActivity().getApplication();
        rootView = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_tab_main, container, false);


        // populateChapters calls loadData again itself, so the cache is read twice on creation.
        loadData();

        populateChapters();
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        // The gallery keeps a 640:416 aspect ratio; for example, a 1080-pixel-wide screen gives
        // 1080/640*416 = 702 pixels of height.
        int buttonHeight = Double.valueOf(Double.valueOf(screenWidth/640.0)*416.0).intValue();
        // Create the adapter that will return a fragment for each slide.
        pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        galleryPager = (ViewPager) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.galleryPager);
        galleryPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive, so nearby slides don't reload
        // as the user swipes.
        galleryPager.setOffscreenPageLimit(3);

        galleryPager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, buttonHeight));

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.indicators);
        indicator.setFades(false);
        indicator.setViewPager(galleryPager);

        indicator.setSelectedColor(getResources().getColor(com.dordafen.travel.amsterdam.R.color.themeOrange));


        return rootView;
    }

    /**
     * Each field holds the row that starts with that tile, so onResume and the events can hide or
     * show it. Both stay null until populateChapters builds them.
     */
    public LinearLayout offlineRow = null;
    public LinearLayout premiumRow = null;

    public void populateChapters() {
        // Reloading first means a reload event picks up any new cache contents before the grid is
        // rebuilt.
        loadData();
        JSONArray chapterList = new JSONArray();
        try {
        Iterator<String> iter = chapters.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject chapter = chapters.getJSONObject(key);

                // The index chapter is forced to position 0, so it sorts ahead of chapters with a
                // positive chapter_pos.
                if (chapter.getString("chapter_url").equals("index")) {
                    chapter.put("chapter_pos", 0);
                }
                chapterList.put(chapter);
            }

            LinearLayout container = (LinearLayout) rootView.findViewById(com.dordafen.travel.amsterdam.R.id.rows);
            // Clearing the container first makes each call rebuild the grid instead of appending
            // to it.
            container.removeAllViews();

            JSONArray chaptersArray = sortJsonArray(chapterList, "chapter_pos");
            // rows with 2 items, sort

            LinearLayout row = null;
            int cnt = 0;
            for (int i=0;i<chaptersArray.length();i++) {
                JSONObject chapter = chaptersArray.getJSONObject(i);

                String chapter_id = chapter.getString("chapter_id");
                // Chapters 7, 13 and 6 never get a tile.
                if (chapter_id.equals("7")) continue;
                if (chapter_id.equals("13")) continue;
                if (chapter_id.equals("6")) continue;

                // The metro tile appears only when the cached metro data has at least 100
                // characters. MyApplication.ready records whether it did.
                if (chapter_id.equals("14")) { // metro
                    String metroData = app.getDatabase().getCachedData("metro");
                    if (metroData==null || metroData.length()<100) {
                        MyApplication.ready=false;
                        continue;
                    }
                    MyApplication.ready=true;
                }
                // A new row starts at every even tile count and always at settings, offline and
                // premium. For example, tiles A, settings, B, C give the rows [A], [settings], [B,
                // C]. cnt starts at 0, so the first shown tile always creates a row.
                if (cnt%2==0 || chapter_id.equals("settings") || chapter_id.equals("offline") || chapter_id.equals("premium")) {

                    if (row!=null) container.addView(row);

                    LayoutInflater inflater = getLayoutInflater();
                    if (inflater ==null) inflater = LayoutInflater.from(getContext());

                    row = (LinearLayout) inflater.inflate(com.dordafen.travel.amsterdam.R.layout.row_main_grid, null);
                    row.setClickable(true);
                    if (chapter_id.equals("offline")) {
                        // Hiding offlineRow later hides the whole row, including a tile that
                        // joined it after offline; the same holds for premiumRow.
                        offlineRow = row;
                    }
                    if (chapter_id.equals("premium")) {
                        premiumRow = row;
                    }

                }
                cnt++;
                // Text and icon tint use articleTextColor, except sos, which uses themeOrange.
                int c = getResources().getColor(com.dordafen.travel.amsterdam.R.color.articleTextColor);
                    if (chapter_id.equals("sos")) c = getResources().getColor(com.dordafen.travel.amsterdam.R.color.themeOrange);

                LayoutInflater inflater = getLayoutInflater();
                if (inflater ==null) inflater = LayoutInflater.from(getContext());
                LinearLayout grid = (LinearLayout) inflater.inflate(com.dordafen.travel.amsterdam.R.layout.row_main, null);

                // A weight of 1 makes the tiles in a row split its width equally.
                grid.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));


                // The tag is the chapter object that chapterClickListener reads back on tap.
                grid.setTag(chapter);
                    grid.setClickable(true);
                    grid.setOnClickListener(chapterClickListener);
                    Log.d("TabMain", chapter_id);
                    grid.setContentDescription(chapter.getString("chapter_id"));

                TextView title = (TextView) grid.findViewById(com.dordafen.travel.amsterdam.R.id.title);
                title.setText(app.getLocalizedString(chapter, "chapter_title"));
                    title.setTextColor(c);

                    // Chapter 1 shows the app name instead of its own localized title.
                    if (chapter_id.equals("1")) {
                        title.setText(getResources().getText(com.dordafen.travel.amsterdam.R.string.app_name));
                    }

                    ImageView img = (ImageView) grid.findViewById(com.dordafen.travel.amsterdam.R.id.img);




                    Resources resources = getContext().getResources();

                    // The icon is the drawable named after chapter_url; a chapter_url without one
                    // leaves the tile without an icon.
                    int iconId = resources.getIdentifier(chapter.getString("chapter_url"), "drawable", getContext().getPackageName());
                    if (iconId != 0) {
                    Drawable iconDrawable = resources.getDrawable(iconId);


                    // Wrapping through DrawableCompat lets setTint apply on every supported API
                    // level.
                    iconDrawable=DrawableCompat.wrap(iconDrawable);
                    DrawableCompat.setTint(iconDrawable, c);
                    img.setImageDrawable(iconDrawable);
                    }

                    row.addView(grid);

            }
            if (row!=null) container.addView(row);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // loadData has replaced slides, so the pager must recount its pages.
        if (pagerAdapter!=null) pagerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reapplies visibility. The offline row is hidden once a map exists and is
        // never shown again here. The premium row follows the removeadspurchased preference both
        // ways.
        if (app.hasOfflineMap()) {
            if (offlineRow!=null) offlineRow.setVisibility(View.GONE);
        }
        if (app.prefs.getBoolean("removeadspurchased", false)) {
            if (premiumRow!=null) premiumRow.setVisibility(View.GONE);
        } else
        {
            if (premiumRow!=null) premiumRow.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events arrive only while the
        // fragment is started. EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this, EventBus would keep a reference to the stopped fragment and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);

    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so the handler can touch views. reload rebuilds
     * the grid, offlinedl hides the offline row once a map exists, and removeadspurchased shows or
     * hides the premium row to match the preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event){
           String msg = event.name;
           if (msg.equals("reload")) populateChapters();
        if (msg.equals("offlinedl")) {
            if (app.hasOfflineMap()) {
                if (offlineRow!=null) offlineRow.setVisibility(View.GONE);
            }
        }

        if (msg.equals("removeadspurchased")) {
                    if (app.prefs.getBoolean("removeadspurchased", false)) {
                        if (premiumRow!=null) premiumRow.setVisibility(View.GONE);
                    } else
                    {
                        if (premiumRow!=null) premiumRow.setVisibility(View.VISIBLE);
                    }
                }


    }


    /**
     * Each call rebuilds all three statics, starting from empty values, so a missing cache entry
     * yields an empty list.
     */
    public void loadData()
    {
        slides = new JSONArray();
        JSONArray img = new JSONArray();

        try {
            String img_data = app.getDatabase().getCachedData("img");
            if (img_data!=null) img = new JSONArray(img_data);

            for (int i=0;i<img.length();i++) {
                // Only images of type 1 become slides, and they are then ordered by pos.
                if (img.getJSONObject(i).getInt("type")==1) slides.put(img.getJSONObject(i));
            }
            slides = sortJsonArray(slides, "pos");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ========================= chapters ========
        chapters = new JSONObject();
        try {
            String chapters_data = app.getDatabase().getCachedData("chapters");
            if (chapters_data!=null) chapters = new JSONObject(chapters_data);

            String discovermore = app.getDatabase().getCachedData("discovermore");
            String discover_title = jsonText(getString(com.dordafen.travel.amsterdam.R.string.discover_more));
            if (discovermore!=null) {

                    // The fixed tiles are written as single-quoted JSON, which org.json's lenient
                    // parser accepts. Titles pass through jsonText so that a quote in a
                    // translation stays inside the string.
                    chapters.put("discovermore", new JSONObject("{'chapter_id':'discovermore','chapter_title':'"+discover_title+"','chapter_url':'discovermore'}"));

            }

            String airports_title = jsonText(getString(com.dordafen.travel.amsterdam.R.string.flights));
            chapters.put("airports", new JSONObject("{'chapter_id':'airports','chapter_title':'"+airports_title+"','chapter_url':'airports'}"));

            String xe_title = jsonText(getString(com.dordafen.travel.amsterdam.R.string.currency_converter));
            chapters.put("xe", new JSONObject("{'chapter_id':'xe','chapter_title':'"+xe_title+"','chapter_url':'xe'}"));

            if (app.getDatabase().getCachedData("sos")!=null) {
                // Stored under the key SOS but routed by its chapter_id sos; these puts replace
                // any cached chapter with the same key.
                chapters.put("SOS", new JSONObject("{'chapter_id':'sos','chapter_title':'SOS','chapter_url':'sos'}"));
            }
            // The offline tile is added only while no offline map exists.
            if (!app.hasOfflineMap()) {
                String offline_title = jsonText(getString(com.dordafen.travel.amsterdam.R.string.download_offline));
                chapters.put("offline", new JSONObject("{'chapter_id':'offline','chapter_title':'" + offline_title + "','chapter_url':'offline'}"));
            }

            String premium_title = jsonText(getString(com.dordafen.travel.amsterdam.R.string.premium));
            chapters.put("premium", new JSONObject("{'chapter_id':'premium','chapter_title':'"+premium_title+"','chapter_url':'premium'}"));


            String settings_title = jsonText(getString(com.dordafen.travel.amsterdam.R.string.action_settings));
            chapters.put("settings", new JSONObject("{'chapter_id':'settings','chapter_title':'"+settings_title+"','chapter_url':'settings'}"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ========================= bindings ========
        bindings = new JSONArray();
        try {
                String bindings_data = app.getDatabase().getCachedData("bindings");
                if (bindings_data!=null) bindings = new JSONArray(bindings_data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes a tile title for the single-quoted JSON that the fixed tiles are built from.
     */
    private static String jsonText(String title) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; for example, it's becomes it\'s.
        return title.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Static, and written both by onCreateView and by each GalleryImageFragment.
     */
    public static int screenWidth;

    /**
     * One page per slide; each page is a new GalleryImageFragment told its index through
     * section_number.
     */
    public class GalleryPagerAdapter extends FragmentPagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // creates the fragment for the given page
            Fragment fragment = new GalleryImageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", position);
            fragment.setArguments(args);
            return fragment;

        }


        @Override
        public int getCount() {
            // Reads the static slides, so the count changes whenever loadData runs and the adapter
            // must be notified.
            return slides.length();
        }

    }

    /**
     * Static nested class, so the framework can recreate it without the outer fragment. It reads
     * its slide from the outer static slides by index.
     */
    public static class GalleryImageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_img, container, false);
            ImageView img = (ImageView) view.findViewById(com.dordafen.travel.amsterdam.R.id.img);
            int position = getArguments().getInt("section_number");

            screenWidth = getResources().getDisplayMetrics().widthPixels;
            int buttonHeight = Double.valueOf(Double.valueOf(screenWidth/640.0)*416.0).intValue();

            try {
                JSONObject datum = slides.getJSONObject(position);
                img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, buttonHeight));
                // For example, an img of a.jpg loads BASE_URL/uploads/i/i/a.jpg. A position past
                // the end of slides throws, and the page is left without an image.
                Picasso.get().load(MyApplication.config.getString("BASE_URL")+"/uploads/i/i/"+datum.getString("img")).into(img, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




}
