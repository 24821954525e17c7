/*
 * Base activity that picks a language, applies it to the activity's context and resources, sets
 * the night-mode theme, and turns article markup into HTML inside the app's template.
 * applyLocale() is the core: attachBaseContext() uses it to wrap the new base context; onCreate()
 * calls it again and then pushes currentLang into the activity and application resources and lang
 * into the database; onResume() calls it with a restart flag. currentLang, lang and locale carry
 * the result between these calls. A restart happens only when the stored language string no longer
 * equals currentLang.
 */
package com.dordafen.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.dordafen.travel.amsterdam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

// ============================================================================
// LocalizedActivity - Base activity with locale and theme support
// ============================================================================
public class LocalizedActivity extends AppCompatActivity {
    /**
     * The raw language string last applied; it starts empty, so the first applyLocale() builds a
     * localized context unless the resolved string is empty too.
     */
    public String currentLang = "";
    public Locale locale;
    public MyApplication app;
    /**
     * Holds the normalized code after an early return from applyLocale(), but the raw stored value
     * after a rebuild.
     */
    public String lang;

    // ============================================================================
    // Template rendering
    // ============================================================================

    public final String renderTemplate(String content) {
        // Fills the template's placeholders; the text color resource loses its "#ff" alpha prefix,
        // so "#ff333333" becomes "#333333" for use in HTML.
        return app.readTemplate()
                .replace("{{content}}", content)
                .replace("{{textColor}}", getString(R.color.articleTextColor).replace("#ff", "#"));
    }

    // ============================================================================
    // Context creation — wraps the base context with the chosen locale
    // ============================================================================

    @Override
    public final void attachBaseContext(Context newBase) {
        if (newBase == null) {
            return;
        }
        // Passing false means attaching never restarts the activity; the returned context is
        // localized unless the resolved language string already equals currentLang.
        super.attachBaseContext(applyLocale(false, newBase));
    }

    // ============================================================================
    // onCreate — sets locale, theme and navigation bar color
    // ============================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = (MyApplication) getApplicationContext();
        // navigation bar color
        getWindow().setNavigationBarColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));

        // Refreshes lang and MyApplication.defaultLang from the preferences; the returned context
        // is not used here.
        applyLocale(false, null);

        String val = currentLang;
        try {
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            // Uses the raw currentLang as the language, so "en" gives a locale with no country
            // here, unlike the en_GB locale built in applyLocale(); failures are only logged.
            Locale local = new Locale(val);
            conf.setLocale(local);
            res.updateConfiguration(conf, res.getDisplayMetrics());
            Resources resApp = getApplicationContext().getResources();
            Configuration confApp = resApp.getConfiguration();
            confApp.setLocale(local);
            resApp.updateConfiguration(confApp, resApp.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before super.onCreate(), with lang as applyLocale() left it.
        app.getDatabase().setLanguage(lang);
        super.onCreate(savedInstanceState);

        // set theme
        String themeSchema = MyApplication.prefs.getString("theme", "0");
        // Theme "1" forces light, "2" forces dark, and any other value, including the default "0",
        // follows the system.
        if (themeSchema.equals("1")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (themeSchema.equals("2")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    // ============================================================================
    // onResume — reapplies the locale, restarting if it changed
    // ============================================================================

    @Override
    public void onResume() {
        super.onResume();
        // The true flag makes applyLocale() restart the activity when the stored language differs
        // from currentLang.
        applyLocale(true, null);
    }


    // ============================================================================
    // Article content builder — converts article markup to HTML and wraps it in the template
    // ============================================================================

    public final String buildContent(String text, boolean cropApplied) {
        String articleContent = "";
        // Empty text yields the template with empty content.
        if (text.length() > 0) {
            // collapse article
            if (cropApplied) {
                // Only text of three or more lines is collapsed: a "read more" link and the start
                // of a hidden block go in after the first line, and the block closes at the end
                // with a "read less" link, so "A\nB\nC" keeps A visible and hides B and C.
                String[] data = text.split("\n");
                if (data.length > 2) {
                    ArrayList<String> tmpData = new ArrayList<String>(Arrays.asList(data));
                    tmpData.add(1, "<a id='show' href='#' style=''>" + getString(R.string.read_more) + " &gt" + "</a>" +
                            "<div id='more' style='display:none'>"
                    );
                    tmpData.add("</div>" +
                            "<a id='hide' href='#' style='display:none'>" + getString(R.string.read_less) + "</a>");
                    text = TextUtils.join("\n", tmpData);
                }
            }
            // Tags such as "[s:" open styled spans and each "]" closes one; the specific letters
            // are replaced before the catch-all "[.:", which turns any other one-letter tag into a
            // plain span. Newlines become paragraph breaks and empty paragraphs are dropped, so
            // "a\n\nb" gives "a</p><p>b".
            articleContent =
                    text.replaceAll("\\[s:", "<span style='font-weight:bold;'>")
                            .replaceAll("\\[b:", "<span style='color:#049cdb;'>")
                            .replaceAll("\\[g:", "<span style='color:#46a546;'>")
                            .replaceAll("\\[r:", "<span style='color:#9d261d;'>")
                            .replaceAll("\\[o:", "<span style='color:#f89406;'>")
                            .replaceAll("\\[h:", "<span style='font-size:19px;'>")
                            .replaceAll("\\[.:", "<span>")
                            .replaceAll("\\]", "</span>")
                            .replaceAll("\n", "</p><p>")
                            .replaceAll("<p></p>", "")
            ;
        }
        // Same placeholder filling as renderTemplate().
        return app.readTemplate()
                .replace("{{content}}", articleContent)
                .replace("{{textColor}}", getString(R.color.articleTextColor).replace("#ff", "#"));
    }

    // ============================================================================
    // Locale switching — picks the language, builds a localized context
    // and restarts the activity when it changed
    // ============================================================================

    public final Context applyLocale(boolean isResumed, Context baseContext) {
        // The "lang" preference comes first; if reading it throws, the value stays empty.
        String defLang = "";
        try {
            defLang = MyApplication.prefs.getString("lang", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (baseContext == null) {
            baseContext = getBaseContext();
        }

        // An empty preference falls back to the system language, and to "en" if that step throws.
        try {
            if (defLang.length() == 0)
                defLang = MyApplication.systemLanguage;
        } catch (Exception e) {
            e.printStackTrace();
            defLang = "en";
        }

        // Keeps only the base language in lower case, so "pt-BR" gives "pt" and "en_US" gives
        // "en".
        lang = defLang.split("\\-")[0].toLowerCase();
        lang = lang.split("_")[0];
        // Languages outside the app's list, or outside en and ru when that list is null or empty,
        // become "en".
        if (MyApplication.languages != null && MyApplication.languages.size() > 0) {
            if (!MyApplication.languages.contains(lang)) {
                lang = "en";
            }
        } else {
            if (!Arrays.asList(new String[]{ "en", "ru" }).contains(lang)) {
                lang = "en";
            }
        }
        MyApplication.defaultLang = lang;

        // The check uses the raw value, not lang, so a rebuild happens only when the stored string
        // itself changes.
        if (defLang.equals(currentLang)) {
            return baseContext;
        }
        // The language after the fallback above; "en" is British English.
        Locale.setDefault(locale = new Locale(lang, lang.equals("en") ? "GB" : ""));
        Configuration config = new Configuration();
        Context context;
        // On API 26 and up, the locale list is set and the base context is replaced by a
        // configured one before the single-locale context is made from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config.setLocales(new LocaleList(locale));
            baseContext = baseContext.createConfigurationContext(config);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            context = baseContext.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
            context = baseContext.createConfigurationContext(config);
        }
        // Also writes the configuration into the new context's resources.
        Resources res = context.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
        // Recording the raw value makes later calls return early until the setting changes; lang
        // takes the raw value too, so "fr" stays "fr" even when the check above chose "en".
        currentLang = defLang;
        lang = defLang;
        // Starts a fresh instance of this activity's class and finishes the current one, repeating
        // for each parent activity, then opens the app's launch intent with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (isResumed) {
            Activity activity = this;
            do {
                activity.startActivity(new Intent(activity, activity.getClass()));
                activity.finish();
            } while ((activity = activity.getParent()) != null);

            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Only attachBaseContext() uses this localized context; onCreate() and onResume() ignore
        // it.
        return context;
    }
}
