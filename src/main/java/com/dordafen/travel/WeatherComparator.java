package com.dordafen.travel;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * Orders the stored "weather" rows by their "date" (yyyy-MM-dd, so text order is date order),
 * earliest first; a row without a date sorts first.
 */
public final class WeatherComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject a, JSONObject b) {
        return a.optString("date").compareTo(b.optString("date"));
    }
}
