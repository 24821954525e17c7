/*
 * Base activity that applies the language saved in AppSettings.prefs, or defaultLang when none is
 * saved. attachBaseContext wraps the context in that locale and sets langCode. onCreate forces the
 * locale onto activity and application resources and reloads the title. onResume checks again and
 * restarts the app if the saved language changed. prefs must be set before any subclass is
 * created.
 */
package app.currency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;

public class LocaleActivity extends androidx.appcompat.app.AppCompatActivity
{
    public String langCode = "";
    public String currentLang;
    public AppSettings settings;

    /**
     * langCode is still empty here, so any non-empty language builds a new configuration context.
     */
    @Override
    public final void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(applyLocale(false, newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        settings = AppSettings.getInstance();

        applyLocale(false, null);
        String language = langCode;
        try {
            final Resources resources = getResources();
            final android.content.res.Configuration configuration = resources.getConfiguration();
            final Locale locale = new Locale(language);
            configuration.setLocale(locale);

            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

            // change application resources as well
            final Resources applicationResources = getApplicationContext().getResources();
            final android.content.res.Configuration applicationConfiguration = applicationResources.getConfiguration();
            applicationConfiguration.setLocale(locale);

            applicationResources.updateConfiguration(applicationConfiguration, applicationResources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reloads the manifest label so the title resolves under the new locale.
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        applyLocale(true, null);
    }

    /**
     * Returns the given context, or the base context, unchanged when the language equals langCode.
     * E.g. saved "en" while langCode is "de" builds a new context and records "en", and when
     * called from onResume also restarts.
     */
    public final Context applyLocale(boolean restartActivity, Context context)
    {
        String language = AppSettings.prefs.getString(AppSettings.PREFS_LANG, "");
        Context ctx = context != null ? context : getBaseContext();
        final Context newContext;

        if (language.length() == 0) {
            language = AppSettings.defaultLang;
        }
        currentLang = language;
        if (language.equals(langCode)) {
            return ctx;
        }
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        final Configuration config = new Configuration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            newContext = ctx.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
            newContext = ctx.createConfigurationContext(config);
        }

        Resources resources = newContext.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        langCode = language;
        currentLang = language;

        // getParent is non-null only for embedded activities. The launcher intent with
        // FLAG_ACTIVITY_CLEAR_TOP then brings up the app's start screen.
        if (restartActivity) {
            // restart this activity and all of its parents, then relaunch the app
            Activity current = this;

            while (current != null) {
                current.startActivity(new Intent(current, current.getClass()));
                current.finish();
                current = current.getParent();
            }

            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        return newContext;
    }


}
