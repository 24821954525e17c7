package com.dordafen.travel;

import org.json.JSONObject;

/**
 * Static shortcuts that Weather calls; they hand on to the running MyApplication.
 */
public final class AppUtils {
    public static String getJsonString(JSONObject jObject, String field) {
        return ((MyApplication) MyApplication.appContext).getLocalizedString(jObject, field);
    }

    public static String formatTemperature(int t) {
        return ((MyApplication) MyApplication.appContext).formatTemperature(t);
    }
}
