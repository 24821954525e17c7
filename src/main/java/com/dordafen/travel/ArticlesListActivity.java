/*
 * Screen listing one chapter's articles, with a bottom navigation that overlays a map fragment and
 * a dialog that filters by subchapter. onCreate reads the article ids, chapter and title from
 * intent extras, collects the chapter's subchapters from the cached subchapters JSON, and posts
 * the first list build 100 ms later. For chapter "10" with subchapters, the list is grouped: a
 * header row per subchapter, each followed by its articles from the cached news_subchapters links.
 * Any other chapter gets a plain list sorted by distance from the last location. The filter dialog
 * edits selectedFilters, shares that array with the map and rebuilds the list by the same rules.
 */
package com.dordafen.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.travel.amsterdam.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesListActivity extends LocalizedActivity {
    /**
     * Created by the delayed build in onCreate; the filter dialog later replaces its contents with
     * setArticles.
     */
    public ArticleListAdapter adapter;
    /**
     * Chapter id from the intent; the value "10" selects the grouped layout.
     */
    public String chapter;
    public BottomNavigationView bottomNav;
    /**
     * Holds one flag per subchapter index, shared with the filter dialog and the map. Indices
     * follow the order of subchapters and subchapterTitles; onCreate grows it past twelve when
     * the chapter has more subchapters.
     */
    public boolean[] selectedFilters = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Tab now shown: navigation_home is the list, navigation_map the map overlay.
     */
    public int selectedNavId = R.id.navigation_home;
    public RecyclerView recyclerView;
    /**
     * Ids from the "articles" extra; only these ids are ever listed, and plain lists start in this
     * order.
     */
    public ArrayList<String> articleIds;
    /**
     * This chapter's subchapter objects, in the key order of the cached object; an index here is
     * also the index into selectedFilters and subchapterTitles.
     */
    public JSONArray subchapters = new JSONArray();
    public ArrayList<String> subchapterTitles;
    public TabMap mapFragment;
    /**
     * Links with news_id and subchapter_id, loaded lazily from the cache at most once; a parse
     * failure leaves an empty array rather than null, so it is not retried.
     */
    public JSONArray newsSubchapters;

    @Override
    public void onBackPressed() {
        // From the map tab, Back first returns to the list: selecting home runs the listener,
        // which hides the map.
        if (selectedNavId != R.id.navigation_home) {
            bottomNav.setSelectedItemId(R.id.navigation_home);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        articleIds = new ArrayList<String>();
        articleIds = getIntent().getExtras().getStringArrayList("articles");
        chapter = getIntent().getExtras().getString("chapter");

        JSONObject subchaptersObject = new JSONObject();
        try {
            // Null means nothing is cached; the object then stays empty and no subchapters are
            // found.
            String subc = app.getDatabase().getCachedData("subchapters");
            if (subc != null) {
                subchaptersObject = new JSONObject(subc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        subchapterTitles = new ArrayList<String>();
        try {
            // The try surrounds the whole loop, so an entry that is not an object or lacks
            // chapter_id stops the scan and later keys are not added.
            Iterator<String> keys = subchaptersObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject subchapter = subchaptersObject.getJSONObject(key);
                if (subchapter.getString("chapter_id").equals(chapter)) {
                    subchapters.put(subchapter);
                    subchapterTitles.add(app.getLocalizedString(subchapter, "subchapter_title"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: 15 subchapters replace the array with 15 unchecked flags; 5 subchapters keep
        // the 12-slot array, whose extra slots go unused.
        if (subchapters.length() > selectedFilters.length) selectedFilters = new boolean[subchapters.length()];

        final ArticlesListActivity context = this;
        Handler handler = new Handler();
        // Runs on the main thread after onCreate returns, so recyclerView and mapFragment,
        // assigned further down, are already set when the adapter is attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArticleItem> articles = new ArrayList<>();
                // Plain list: the intent's order, then sorted by distance from
                // MyApplication.lastLocation.
                if (!chapter.equals("10") || subchapters.length() <= 0) {
                    for (String articleId : articleIds) {
                        ArticleItem article = app.getDatabase().getArticle(articleId);
                        // Only articles whose show value is 1 are listed; null or any other value
                        // hides the article.
                        if (article.show != null && article.show == 1)
                            articles.add(article);
                    }
                    ArticleItem.sortByDistance(articles, MyApplication.lastLocation);
                } else {
                    if (newsSubchapters == null) {
                        newsSubchapters = new JSONArray();
                        try {
                            String nsc = app.getDatabase().getCachedData("news_subchapters");
                            if (nsc != null) {
                                newsSubchapters = new JSONArray(nsc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each subchapter header ("tip~id~title~url") is followed by its news ids
                    ArrayList<String> grouped = new ArrayList<>();
                    // Example: subchapters 5 then 7 with links (a,5), (b,7), (a,7) give [header 5,
                    // a, header 7, b, a]; an article in two subchapters appears under both.
                    for (int i = 0; i < subchapters.length(); i++) {
                        try {
                            int subchap = subchapters.getJSONObject(i).getInt("subchapter_id");
                            grouped.add("tip~" + subchap + "~" + app.getLocalizedString(subchapters.getJSONObject(i), "subchapter_title") + "~" + subchapters.getJSONObject(i).getString("subchapter_url"));
                            for (int j = 0; j < newsSubchapters.length(); j++) {
                                JSONObject jo = newsSubchapters.getJSONObject(j);
                                if (articleIds.contains(jo.getString("news_id")) && subchap == jo.getInt("subchapter_id")) {
                                    grouped.add(jo.getString("news_id"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    for (String article : grouped) {
                        // Header rows are built here rather than read from the database: after
                        // splitting on "~", part 2 is the title and part 3 the subchapter_url,
                        // prefixed with tips_ for the image.
                        if (article.contains("tip")) {
                            ArticleItem item = new ArticleItem();
                            String[] art = article.split("~");
                            item.title = art[2];
                            item.image = "tips_" + art[3];
                            item.rank = 1;
                            item.viewType = 1;
                            articles.add(item);
                        } else {
                            ArticleItem currArticle = app.getDatabase().getArticle(article);
                            if (currArticle.show != null && currArticle.show == 1)
                                articles.add(currArticle);
                        }
                    }
                }
                // Uses the context captured above, since this inside the Runnable would be the
                // Runnable itself.
                adapter = new ArticleListAdapter(context, articles);
                adapter.chapter = chapter;
                recyclerView.setAdapter(adapter);
            }
        }, 100);

        String title = getIntent().getExtras().getString("title");
        setTitle(title);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        bottomNav = findViewById(R.id.navigation);
        final ArticlesListActivity _this = this;
        // A newly chosen home or map tab is switched in place. Reselecting the current tab, or
        // choosing any other tab, falls through and opens MainIntroActivity with CLEAR_TOP,
        // passing the item id as the "menu" extra.
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Integer menuItem = item.getItemId();
                if (menuItem != selectedNavId) {
                    selectedNavId = menuItem;
                    if (menuItem.intValue() == R.id.navigation_home) {
                        mapFragment.rootView.setVisibility(View.GONE);
                        return true;
                    } else if (menuItem.intValue() == R.id.navigation_map) {
                        mapFragment.rootView.setVisibility(View.VISIBLE);
                        mapFragment.refreshMapView();
                        return true;
                    }
                }
                selectedNavId = menuItem;
                Intent intent = new Intent(_this.getApplicationContext(), MainIntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("menu", menuItem);
                startActivity(intent);
                return true;
            }
        });

        mapFragment = (TabMap) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // The map is a fragment from the layout, hidden at start and bound to this chapter with
        // its toolbar turned off.
        mapFragment.rootView.setVisibility(View.GONE);
        mapFragment.chapterId = chapter;
        mapFragment.showToolbar = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.articles_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back: from the map tab it returns to the list first,
            // otherwise it closes the screen.
            if (selectedNavId != R.id.navigation_home) {
                bottomNav.setSelectedItemId(R.id.navigation_home);
            } else {
                finish();
            }

        }
        // When this chapter has no subchapters, the filter item opens nothing.
        if (item.getItemId() == R.id.filter && subchapterTitles.size() > 0) {
            CharSequence[] cs = subchapterTitles.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.categories));
            DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Same array object as selectedFilters, not a copy, so the map's
                    // subchapterFilter and the dialog's checked state stay in step with it.
                    boolean[] newArr = selectedFilters;
                    newArr[which] = isChecked;
                    mapFragment.subchapterFilter = newArr;
                    // The route is redrawn only while the map is showing, and routeLoading is
                    // reset first.
                    if (mapFragment.rootView.getVisibility() == View.VISIBLE) {
                        mapFragment.routeLoading = false;
                        mapFragment.showRoute();
                    }

                    // The first build loads the links only for grouped lists, so a plain list may
                    // load them here on the first filter change.
                    if (newsSubchapters == null) {
                        newsSubchapters = new JSONArray();
                        try {
                            String nsc = app.getDatabase().getCachedData("news_subchapters");
                            if (nsc != null) {
                                newsSubchapters = new JSONArray(nsc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayList<String> grouped = new ArrayList<>();
                    try {
                        // Chapter "10": only checked subchapters keep their header and articles,
                        // so clearing every box leaves an empty list.
                        if (chapter.equals("10")) {
                            if (subchapters.length() > 0) {
                                for (int i = 0; i < subchapters.length(); i++) {
                                    if (selectedFilters[i]) {
                                        int subchap = subchapters.getJSONObject(i).getInt("subchapter_id");
                                        grouped.add("tip~" + subchap + "~" + app.getLocalizedString(subchapters.getJSONObject(i), "subchapter_title") + "~" + subchapters.getJSONObject(i).getString("subchapter_url"));
                                        for (int j = 0; j < newsSubchapters.length(); j++) {
                                            JSONObject jo = newsSubchapters.getJSONObject(j);
                                            if (articleIds.contains(jo.getString("news_id")) && subchap == jo.getInt("subchapter_id")) {
                                                grouped.add(jo.getString("news_id"));
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other chapters: with no box checked, all intent ids come back;
                            // otherwise the ids linked to any checked subchapter, in the order of
                            // the news_subchapters links rather than the intent.
                            ArrayList<Integer> selectedSubChaps = new ArrayList<>();
                            if (subchapters.length() > 0) {
                                for (int i = 0; i < subchapters.length(); i++) {
                                    if (selectedFilters[i]) {
                                        selectedSubChaps.add(subchapters.getJSONObject(i).getInt("subchapter_id"));
                                    }
                                }
                            }
                            if (selectedSubChaps.size() == 0) {
                                grouped = (ArrayList<String>) articleIds.clone();
                            } else {
                                for (int j = 0; j < newsSubchapters.length(); j++) {
                                    JSONObject jo = newsSubchapters.getJSONObject(j);
                                    if (articleIds.contains(jo.getString("news_id")) && selectedSubChaps.contains(jo.getInt("subchapter_id"))) {
                                        // An article in several checked subchapters is listed once.
                                        if (!grouped.contains(jo.getString("news_id")))
                                        grouped.add(jo.getString("news_id"));
                                    }
                                }
                            }
                        }
                        // Header strings and ids become rows exactly as in the first build.
                        ArrayList<ArticleItem> articles = new ArrayList<>();
                        for (String article : grouped) {
                            if (article.contains("tip")) {
                                ArticleItem item = new ArticleItem();
                                String[] art = article.split("~");
                                item.title = art[2];
                                item.image = "tips_" + art[3];
                                item.rank = 1;
                                item.viewType = 1;
                                articles.add(item);
                            } else {
                                ArticleItem currArticle = app.getDatabase().getArticle(article);
                                if (currArticle.show != null && currArticle.show == 1)
                                    articles.add(currArticle);
                            }
                        }
                        // Chapter "10" is not sorted, so each header stays above its articles.
                        if (!chapter.equals("10"))
                            ArticleItem.sortByDistance(articles, MyApplication.lastLocation);
                        adapter.setArticles(articles);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Multi-choice list of subchapters, pre-checked from selectedFilters
            // Passing selectedFilters keeps the checks across dialog openings.
            builder.setMultiChoiceItems(cs, selectedFilters, listener);
            builder.create().show();
        }

        // Every item, including home after finish(), still goes to the base handler.
        return super.onOptionsItemSelected(item);
    }

}
