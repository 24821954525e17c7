/*
 * Stores a downloaded update from a background-priority thread. Each optional top-level key found
 * in the JSON is saved as a string in the app database. The currency entries under "x" are also
 * copied into static fields and preferences, and the metro data is rebuilt in AppState. Articles
 * are saved one at a time, then a "reload" event is posted. Any exception in the outer block skips
 * everything after it, including the reload event, and calls resetUpdateTime instead.
 */
package com.dordafen.travel;

import android.util.Log;

import com.dordafen.metro.AppState;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;

import org.json.JSONObject;

public final class UpdateProcessor implements Runnable {
    public final DownloadCallback callback;
    public final JSONObject json;
    public UpdateProcessor(DownloadCallback callback, JSONObject json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        // Background priority keeps the JSON parsing and database writes behind the UI thread in
        // scheduling.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {
            if (json.has("update"))
                callback.app.getDatabase().saveString("update", json.getString("update"));

            if (json.has("img"))
                callback.app.getDatabase().saveString("img", json.getJSONArray("img").toString());
            if (json.has("bindings"))
                callback.app.getDatabase().saveString("bindings", json.getJSONArray("bindings").toString());
            if (json.has("bnds"))
                callback.app.getDatabase().saveString("bnds", json.getJSONObject("bnds").toString());
            if (json.has("news_subchapters"))
                callback.app.getDatabase().saveString("news_subchapters", json.getJSONArray("news_subchapters").toString());
            if (json.has("chapters"))
                callback.app.getDatabase().saveString("chapters", json.getJSONObject("chapters").toString());
            if (json.has("subchapters"))
                callback.app.getDatabase().saveString("subchapters", json.getJSONObject("subchapters").toString());
            if (json.has("discovermore"))
                callback.app.getDatabase().saveString("discovermore", json.getJSONArray("discovermore").toString());

            if (json.has("weather")) {
                callback.app.getDatabase().saveString("weather", json.getJSONArray("weather").toString());
            }
            if (json.has("sos"))
                callback.app.getDatabase().saveString("sos", json.getJSONObject("sos").toString());
            if (json.has("x")) {
                callback.app.getDatabase().saveString("x", json.getJSONObject("x").toString());
                // The inner try means that a missing currency entry or config key loses only the
                // rates, because "x" is already saved. If localRate fails, currencyRate is not
                // read and nothing is applied.
                try {
                    // localRate comes from the entry named by the config's currency_name and
                    // currencyRate from the entry named by currencyFrom. Both read that entry's
                    // "rate" field.
                    MyApplication.localRate = json.getJSONObject("x").getJSONObject(MyApplication.config.getString("currency_name")).getDouble("rate");
                    MyApplication.currencyRate = json.getJSONObject("x").getJSONObject(MyApplication.currencyFrom).getDouble("rate");
                    MyApplication.prefsEditor.putFloat("localRate", (float) MyApplication.localRate);
                    MyApplication.prefsEditor.putFloat("curr_k", (float) MyApplication.currencyRate);
                    MyApplication.prefsEditor.apply();
                } catch (Exception jce) {
                    jce.printStackTrace();
                }
            }
            if (json.has("c"))
                callback.app.getDatabase().saveString("c", json.getJSONObject("c").toString());
            if (json.has("maindata"))
                callback.app.getDatabase().saveString("maindata", json.getJSONObject("maindata").toString());

            if (json.has("metro")) {
                // metroData is replaced by an object that holds only "metro" when processMetroData
                // runs. Rules and pricetable are added afterwards, and the combined object is
                // saved under "metro".
                AppState.metroData = new JSONObject();
                AppState.metroData.put("metro", json.getJSONObject("metro"));
                AppState.getInstance().processMetroData();
                if (json.has("rules"))
                    AppState.metroData.put("rules", json.getJSONArray("rules"));
                if (json.has("pricetable"))
                    AppState.metroData.put("pricetable", json.getJSONObject("pricetable"));
                callback.app.getDatabase().saveString("metro", AppState.metroData.toString());
            }

            // Unlike the other keys, "articles" is not checked with has, so a response without it
            // throws here. No reload is posted in that case, though the keys saved above stay in
            // the database.
            Iterator<String> it = json.getJSONObject("articles").keys();
            while (it.hasNext()) {
                String key = it.next();

                JSONObject article = json.getJSONObject("articles").getJSONObject(key);
                callback.app.getDatabase().saveArticle(article);
            }

            // Posted from the worker thread, and EventBus delivers it on the main thread to
            // subscribers declared with ThreadMode.MAIN.
            EventBus.getDefault().post(new EventMessage("reload"));
        } catch (Exception jce) {
            jce.printStackTrace();
            callback.app.resetUpdateTime();
        }

        // Logged on both the success and the failure path.
        Log.d("UPD", "Download processed");
    }
}
