/*
 * Keeps two SQLite tables, one for named data sections and one for articles, each holding raw JSON
 * text. Saves replace existing rows. Readers parse the JSON into ArticleItem through fill, which
 * localizes titles. The language field decides the localization, with MyApplication.currentLang
 * and then "en" as fallbacks. searchArticles scans every article, keeps the shown ones that match,
 * and sorts them by title.
 */
package com.dordafen.travel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persistent content store: the update's sections by key (key to JSON string) and the
 * articles by id, with their titles localized by the current language, and a search over them.
 */
public final class ArticleDatabase extends SQLiteOpenHelper {
    /**
     * When null or empty, localized falls back to MyApplication.currentLang, then "en".
     */
    private String language;

    public ArticleDatabase(Context context) {
        // Schema version 1, and the tables are created by onCreate on first open.
        super(context, "articles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data (key TEXT PRIMARY KEY, value TEXT)");
        // Each article row holds the whole article JSON under its id.
        db.execSQL("CREATE TABLE articles (id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setLanguage(String lang) {
        language = lang;
    }

    public void saveString(String key, String json) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", json);
        // CONFLICT_REPLACE makes a save under an existing key overwrite the old value.
        getWritableDatabase().insertWithOnConflict("data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored section, or null when absent. */
    public String getCachedData(String key) {
        return readValue("SELECT value FROM data WHERE key = ?", key);
    }

    public void saveArticle(JSONObject article) {
        ContentValues values = new ContentValues();
        // optString gives "" for a missing id, so such articles share one row.
        values.put("id", article.optString("id"));
        values.put("json", article.toString());
        getWritableDatabase().insertWithOnConflict("articles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored article JSON, or null when absent. */
    public String getArticleJson(String id) {
        return readValue("SELECT json FROM articles WHERE id = ?", id);
    }

    /** Never null: an unknown id gives an item with show null (hidden). */
    public ArticleItem getArticle(String id) {
        ArticleItem item = new ArticleItem();
        try {
            // A non-numeric id such as "abc" gives 0. fill may replace it with the id inside the
            // JSON.
            item.id = Integer.valueOf(id);
        } catch (NumberFormatException e) {
            item.id = 0;
        }
        String json = getArticleJson(id);
        if (json != null) {
            try {
                // fill only uses opt reads, so just unparsable text ends here, leaving show null
                // and the item hidden.
                fill(item, new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /** Listed articles whose localized title or text contains the query ("" gives all), by title. */
    public ArrayList<ArticleItem> searchArticles(String query) {
        // A null query counts as "", and matching ignores case and surrounding spaces.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        ArrayList<ArticleItem> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM articles", null);
        try {
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject(cursor.getString(0));
                ArticleItem item = new ArticleItem();
                fill(item, json);
                // Only show == 1 is listed, so a null show, 0 or any other value is skipped.
                if (item.show == null || item.show != 1) continue;
                if (q.length() == 0 || item.title.toLowerCase(Locale.ROOT).contains(q)
                        || localized(json, "text").toLowerCase(Locale.ROOT).contains(q)) {
                    // Distance is computed for matches only and stays Integer.MAX_VALUE when no
                    // location is known.
                    item.updateDistance(MyApplication.lastLocation);
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            // A malformed row stops the scan, and the matches found so far are still sorted and
            // returned.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        Collections.sort(result, new Comparator<ArticleItem>() {
            @Override
            public int compare(ArticleItem a, ArticleItem b) {
                return a.title.compareToIgnoreCase(b.title);
            }
        });
        return result;
    }

    private String readValue(String sql, String arg) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            // Only the first row is read, and null means no row for the key.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void fill(ArticleItem item, JSONObject json) {
        // The JSON's id wins, otherwise the id already set by getArticle stays.
        item.id = json.optInt("id", item.id == null ? 0 : item.id);
        item.title = localized(json, "title");
        String img = json.optString("img1", "");
        // An img1 of fewer than 2 characters counts as no image.
        item.image = img.length() > 1 ? img : "";
        // A missing or JSON-null show stays null, which is distinct from 0.
        item.show = json.has("show") && !json.isNull("show") ? json.optInt("show") : null;
        item.lat = json.optDouble("lat", 0);
        item.lon = json.optDouble("lon", 0);
        item.rate = json.optInt("rate", 0);
        // isNull is true for a missing key or JSON null, and both give 0.
        item.rate4sq = json.isNull("4sq") ? 0 : json.optDouble("4sq", 0);
        item.bookingRate = json.isNull("booking_rate") ? 0 : json.optDouble("booking_rate", 0);
        item.bookingPrice = json.isNull("booking_price") ? 0 : json.optDouble("booking_price", 0);
    }

    /** key_lang ("ru" has no suffix), then key_en, then the bare key, as MyApplication.getLocalizedString. */
    private String localized(JSONObject json, String key) {
        String lang = language != null && language.length() > 0 ? language
                : (MyApplication.currentLang != null ? MyApplication.currentLang : "en");
        // For language "de" and key "title" this tries title_de, then title_en, then title. For
        // "ru" it reads the bare key first.
        String value = json.optString(lang.equals("ru") ? key : key + "_" + lang, "");
        if (value.length() == 0) value = json.optString(key + "_en", "");
        if (value.length() == 0) value = json.optString(key, "");
        return value;
    }
}
