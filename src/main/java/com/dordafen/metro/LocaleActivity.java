/*
 * Keeps every activity built on it in the app's chosen language. attachBaseContext wraps the base
 * context in a configuration for that locale. onCreate also pushes the locale into the activity's
 * and the application's resources and reloads the title. onResume checks whether the stored
 * language has changed and, if it has, restarts the activity chain. applyLocale does the work each
 * time and returns early once languageCode matches the stored choice, so only the first call and
 * later changes take effect.
 */
package com.dordafen.metro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Base activity that applies the language stored under "lang" in AppState.prefs, or
 * AppState.defaultLang when that is empty.
 */
public class LocaleActivity extends androidx.appcompat.app.AppCompatActivity {

    public AppState appState = AppState.getInstance();
    /**
     * Language last applied by applyLocale. It starts empty, so the first call applies the chosen
     * language.
     */
    public String languageCode = "";
    public Locale locale;

    @Override
    public final void attachBaseContext(final Context baseContext) {
        // This runs before onCreate, so AppState.prefs must already be set up here. forceReload is
        // false because the activity is not running yet.
        super.attachBaseContext(this.applyLocale(false, baseContext));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call normally returns early, because attachBaseContext has already recorded the
        // language; it makes sure languageCode is set before the lines below use it.
        applyLocale(false, null);

        String language = languageCode;

        try {
            Resources resources = this.getResources();
            Configuration config = resources.getConfiguration();

            // The locale is also written into the activity's and the application's existing
            // resources, so strings loaded through either context use it.
            Locale loc = new Locale(language);
            config.setLocale(loc);

            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(config, dm);

            // Same for application-context
            Context context = getApplicationContext();
            Resources appResources = context.getResources();
            Configuration appConfig = appResources.getConfiguration();
            DisplayMetrics appDm = appResources.getDisplayMetrics();
            appConfig.setLocale(loc);
            appResources.updateConfiguration(appConfig, appDm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set title
        try {
            // The title is reloaded from the manifest label so that it resolves with the new
            // locale; 0 means the activity has no label of its own.
            int titleId = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).labelRes;
            if (titleId != 0) {
                setTitle(titleId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With forceReload true, a language changed since the last apply restarts the activities.
        applyLocale(true, null);
    }

    public final Context applyLocale(boolean forceReload, Context baseCtx) {
        String lang = AppState.prefs.getString("lang", "");
        Context context = (baseCtx != null ? baseCtx : getBaseContext());

        if (lang.length() == 0)
            lang = AppState.defaultLang;

        // For the same language as last applied, the context is returned unchanged and nothing
        // reloads.
        if (lang.equals(this.languageCode)) {
            return context;
        }

        this.locale = new Locale(lang);

        // This changes the process-wide default, which also affects default-locale formatting
        // elsewhere, such as String.format.
        Locale.setDefault(locale);

        Configuration config = new Configuration();

        // Update configuration of the base context.
        if (Build.VERSION.SDK_INT < 24) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        }

        // Update configuration of the resources and display metrics.
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        resources.updateConfiguration(config, dm);

        this.languageCode = lang;
        if (forceReload) {
            Activity activity = this;

            // Each activity in the parent chain is started afresh and finished, and then the
            // launcher activity is started with CLEAR_TOP.
            while (activity != null) {
                Intent intent = new Intent(activity, activity.getClass());

                activity.startActivity(intent);
                activity.finish();
                activity = activity.getParent();
            }

            Intent i = getBaseContext().getPackageManager().
                    getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        return context;
    }
}
