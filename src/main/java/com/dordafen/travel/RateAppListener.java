/*
 * Opens the rate-app dialog from the settings screen, using the context and framework fragment
 * manager that SettingsActivity stores statically. Before RateDialogFragment is shown, it rewrites
 * the rater counters in the "APP_RATER" preferences file, ending with LAUNCHES at 0 and
 * LAST_PROMPT at the current time.
 */
package com.dordafen.travel;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

public final class RateAppListener implements Preference.OnPreferenceClickListener {
  @Override
  public boolean onPreferenceClick(Preference preference) {
    final Context context = SettingsActivity.activity;
    FragmentManager fm = SettingsActivity.fragmentManager;

    final SharedPreferences prefs = context.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    long now = System.currentTimeMillis();

    long date_firstLaunch = prefs.getLong("LAST_PROMPT", 0);
    if (date_firstLaunch == 0) {
      date_firstLaunch = now;
      editor.putLong("LAST_PROMPT", date_firstLaunch);
    }

    if (!prefs.getBoolean("DISABLED", false)) {
      long launch_count = prefs.getInt("LAUNCHES", 0) + 1;
      editor.putInt("LAUNCHES", (int) launch_count);
    }

    // reset the rater counters before showing the dialog
    editor.putInt("LAUNCHES", 0);
    editor.putLong("LAST_PROMPT", System.currentTimeMillis());
    // commit writes synchronously, so the reset counters are saved before the dialog appears.
    editor.commit();
    RateDialogFragment rater = new RateDialogFragment();
    rater.show(fm, null);
    return true;
  }
}
