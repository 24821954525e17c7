package com.dordafen.metro;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Helpers shared by the station scheme and the station map activities.
 */
public final class SchemeUtils {

    /**
     * Titles the activity with the name of the station it shows ("active_station" or "id" extra).
     */
    public static void setupActivity(Activity activity) {
        String id = activity.getIntent().getStringExtra("active_station");
        if (id == null) id = activity.getIntent().getStringExtra("id");
        try {
            JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(id);
            activity.setTitle(getStringField(station, "station_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The localized value of key, cleaned of the '|' line breaks.
     */
    public static String getStringField(JSONObject jo, String key) {
        String s = AppState.getInstance().getLocalizedName(jo, key);
        return s.replace("/|", "/").replace("|", " ").replaceAll("\\s+", " ");
    }
}
