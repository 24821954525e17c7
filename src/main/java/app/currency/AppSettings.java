/*
 * Holds app-wide state in static fields, such as the currency data, the shared preferences with
 * their editor and the default language, plus a lazily created singleton that carries the favorite
 * set. formatAmount turns a number into display text with a precision chosen from its size.
 * getNameKey reads the saved language, and getLocalizedName uses that key to pick a name from a
 * currency's JSON entry. prefs and defaultLang must be assigned before either name helper is
 * called.
 */
package app.currency;

import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppSettings
{
    public static AppSettings instance;
    /**
     * Currency table; the adapter and filter read each currency's object under its key "c",
     * indexed by code.
     */
    public static JSONObject cachedData;

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static String defaultLang;
    public static String localCurrency;
    public static boolean ready;
    // false when the selector is opened from settings (the pick is saved as "curr_from"),
    // true when it picks for the converter (the pick is returned to it)
    public static boolean selectingCurrency;

    public final static String PREFS_LANG = "lang";
    public String label;

    /**
     * Currency codes marked as favorites; the adapter lists these first and saves the set under
     * "curr_favs" on each toggle.
     */
    public HashSet<String> favorites;

    /**
     * Decimals are the number of times the value must be multiplied by 10 to exceed 100 (at most
     * 8), with a floor of 2, so small values keep about three significant digits. E.g. 0.0123
     * needs four steps (0.123, 1.23, 12.3, 123) and prints "0.0123"; 1234.5 needs none, gets 2 and
     * prints "1 234.50".
     */
    public static String formatAmount(double amount)
    {
        String unrounded;
        String result = "";
        double amountFixedPrec = amount;
        int precision;

        for (precision = 0; precision < 8; precision++) {
            if (amountFixedPrec > 100) {
                break;
            }
            amountFixedPrec = amountFixedPrec * 10;
        }

        // A value still below 1 after the loop falls back to 2 decimals: zero, any negative, or
        // anything under about 1e-8. So 0 becomes "0.00" and is then shortened to "0".
        if (amountFixedPrec < 1) {
            precision = 2;
        } else if (precision < 2) {
            precision = 2;
        }

        unrounded = String.format(Locale.US, "%1." + precision + "f", amount);
        unrounded = unrounded.replace(",", ".").replace(",", ".");
        String[] parts = new String[2];
        parts[0] = unrounded;
        parts[1] = "";

        StringTokenizer stringTokenizer = new StringTokenizer(unrounded, ".");
        if (stringTokenizer.countTokens() > 1) {
            parts[0] = stringTokenizer.nextToken();
            parts[1] = stringTokenizer.nextToken();
        }

        int i = parts[0].length() - 1;
        if (parts[0].charAt(parts[0].length() - 1) == '.') {
            i--;
            result = ".";
        }

        // group the integer part in threes, separated by spaces
        int counter = 0;
        while (i >= 0) {
            if (counter == 3) {
                result = " " + result;
                counter = 0;
            }

            result = parts[0].charAt(i) + result;
            counter++;
            i--;
        }

        if (parts[1].length() > 0) {
            result = result + "." + parts[1];
        }

        if (result.equals("0.00")) {
            result = "0";
        }

        return result;
    }

    public static AppSettings getInstance()
    {
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, two
     * characters per byte with leading zeros kept; returns null if MD5 is unavailable.
     */
    public final String md5(String s)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            StringBuilder sb = new StringBuilder( len << 1 );
            for (int i = 0; i < len; i++) {
                sb.append( Character.forDigit( (bytes[i] & 0xf0) >> 4, 16 ) );
                sb.append( Character.forDigit( bytes[i] & 0x0f, 16) );
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tries the key from getNameKey, then "name_en", then "name". It moves on when a key is
     * missing (getString throws and the trace is printed) or holds an empty string, and returns ""
     * if none gives text.
     */
    public final String getLocalizedName(JSONObject data)
    {
        String name = "";

        try {
            name = data.getString(getNameKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (name.length() == 0) {
            try {
                name = data.getString("name_en");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (name.length() == 0) {
            try {
                name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return name;
    }

    /**
     * Russian maps to the bare "name" key and any other code to "name_" plus the code, e.g. "de"
     * gives "name_de".
     */
    public final String getNameKey()
    {
        String lang = prefs.getString(AppSettings.PREFS_LANG, "");
        if (lang.length() == 0) {
            lang = AppSettings.defaultLang;
        }

        if (lang.equals("ru")) {
            return "name";
        }

        return "name" + "_" + lang;
    }
}
