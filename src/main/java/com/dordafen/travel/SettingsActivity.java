/*
 * Hosts the settings screen. onCreate publishes the activity, the application, the framework
 * fragment manager and the root view in static fields, which RateAppListener, GdprListener and the
 * fragment's listeners read, so they depend on onCreate having run first. The nested
 * PreferenceFragment binds each preference to a listener that mostly writes through
 * MyApplication.prefsEditor and updates MyApplication statics. The screen closes with RESULT_OK
 * either from the up button or from the premium entry, which adds a "result" extra. Each fragment
 * resume works out the selected currency and its rate again from stored and cached data.
 */
package com.dordafen.travel;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatDelegate;

import app.currency.AppSettings;

import com.dordafen.currencyconverter.CurrencySelector;
import com.dordafen.travel.amsterdam.R;

import org.json.JSONObject;

public class SettingsActivity extends LocalizedActivity {

	/**
	 * Static handles set in onCreate and read elsewhere; they keep pointing at the latest instance
	 * until another onCreate replaces them.
	 */
	public static SettingsActivity instance;
	public static MyApplication application;
	public static FragmentManager fragmentManager;
	public static SettingsActivity activity;
	public static View rootView;
	public static PopupWindow popup;
	public static View anchorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		rootView = findViewById(R.id.root_view);
		instance = this;
		application = (MyApplication) getApplicationContext();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		setTitle(getResources().getString(R.string.action_settings));

		activity = this;
		// The framework FragmentManager is needed because SettingsFragment extends
		// android.preference.PreferenceFragment, not an androidx fragment.
		fragmentManager = getFragmentManager();
		getFragmentManager().beginTransaction()
				.replace(R.id.content2, new SettingsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_OK with an empty intent. The premium entry returns the same code but
			// adds "result"="premium".
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public static final class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// findPreference returns null for a key missing from this XML, so every key looked up
			// below must be defined there.
			addPreferencesFromResource(R.xml.pref_settings);

			ListPreference langPref = (ListPreference) findPreference("langPref");

			langPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					MyApplication application = (MyApplication) getActivity()
							.getApplicationContext();
					String lang = newValue.toString();

					MyApplication.prefsEditor.putString("lang", lang);
					MyApplication.prefsEditor.commit();

					application.chooseLanguage();

					MyApplication.prefsEditor.putString("lang", lang);
					MyApplication.prefsEditor.commit();
					// The database gets MyApplication.currentLang as it stands after
					// chooseLanguage, not the raw list value.
					application.getDatabase()
							.setLanguage(MyApplication.currentLang);

					((SettingsActivity) getActivity()).onResume();

					// Returning true accepts the change, so the ListPreference takes the new entry
					// as its value.
					return true;
				}
			});

			ListPreference themePerf = (ListPreference) findPreference("themePerf");

			themePerf
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							// The commit comes first so the read-back below sees the new value.
							MyApplication.prefsEditor.putString("theme", newValue.toString());
							MyApplication.prefsEditor.commit();

							// Reads back the value just committed. "1" maps to MODE_NIGHT_NO, "2" maps to MODE_NIGHT_YES,
							// and anything else, including the default "0", follows the system.
							String theme = MyApplication.prefs.getString("theme", "0");
							if (theme.equals("1")) {
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
							} else if (theme.equals("2")) {
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
							} else {
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
							}
							return true;
						}
					});

			SwitchPreference prefTempF = (SwitchPreference) findPreference("temp_f");

			prefTempF
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							// SwitchPreference passes its new state as a Boolean, so the cast
							// holds; returning true lets the switch flip.
							MyApplication.prefsEditor.putBoolean("temp_f",
									(Boolean) newValue);
							MyApplication.prefsEditor.commit();
							return true;
						}
					});

			SwitchPreference prefDistMi = (SwitchPreference) findPreference("dist_mi");

			prefDistMi
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							MyApplication.prefsEditor.putBoolean("dist_mi",
									(Boolean) newValue);
							MyApplication.prefsEditor.commit();
							return true;
						}
					});

			
			Preference pref = findPreference("rateAppPref");
			pref.setOnPreferenceClickListener(new RateAppListener());

			pref = findPreference("contactUsPref");
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Activity activity = getActivity();
					// Starts empty so that, if the package lookup throws, the package lines are
					// left out and only the OS and device lines follow.
					String version_info = "";
					try {
						PackageInfo packageInfo = activity.getPackageManager()
								.getPackageInfo(activity.getPackageName(),
										PackageManager.GET_META_DATA);
						version_info = "\n APP Package Name: "
								+ activity.getPackageName();
						version_info = version_info + "\n APP Version Name: "
								+ packageInfo.versionName;
						version_info = version_info + "\n APP Version Code: "
								+ packageInfo.versionCode;
						version_info = version_info + "\n";
					} catch (PackageManager.NameNotFoundException e) {
					}
					// Build.VERSION.SDK is the API level as a string; width and height come from
					// the default display of this activity's window.
					version_info = version_info
							+ "\n OS API Level: " + Build.VERSION.SDK
							+ " (" + Build.VERSION.RELEASE + ")"
							+ "\n Device: " + Build.DEVICE
							+ "\n Model: " + Build.MODEL
							+ " (" + Build.PRODUCT + ")"
							+ "\n Manufacturer: " + Build.MANUFACTURER
							+ "\n screenWidth: "
							+ activity.getWindow().getWindowManager()
									.getDefaultDisplay().getWidth() + "\n screenHeigth: "
							+ activity.getWindow().getWindowManager()
									.getDefaultDisplay().getHeight();

					// ACTION_SENDTO with a mailto URI limits the choice to email apps.
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto", "feedback@mail.example", null));
					i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
					// The blank lines leave room above the marker for the user's message, with the
					// device report below it.
					i.putExtra(
							Intent.EXTRA_TEXT,
							"\n\n\n\n\n\n*** DO NOT DELETE ***\n\n"
									+ version_info);

					startActivity(Intent.createChooser(i, "Send email..."));

					return true;
				}
			});

			pref = findPreference("gdprPref");
			pref.setOnPreferenceClickListener(new GdprListener());

			// GDPREU defaults to true, so the entry is removed only when the flag was stored as
			// false.
			if (!MyApplication.prefs.getBoolean("GDPREU", true)) {
				PreferenceScreen screen = getPreferenceScreen();
				screen.removePreference(pref);
			}

			pref = findPreference("policyPref");
			pref.setOnPreferenceClickListener(PolicyPreferenceClickListener.INSTANCE);

			pref = findPreference("currPref");
			String val = MyApplication.currencyFrom;
			// An empty currencyFrom shows the automatic label; onResume, which runs after
			// onCreate, sets the summary again from curr_from.
			pref.setSummary(val.length() == 0 ? getString(R.string.settings_automatic) :
					val);
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {

					try {
						// The converter module's AppSettings singleton is given the app's
						// preferences and system language before CurrencySelector starts.
						AppSettings s = AppSettings.getInstance();

						s.prefs = MyApplication.prefs;
						s.prefsEditor = MyApplication.prefsEditor;
						s.defaultLang = MyApplication.systemLanguage;

						String rates = application.getDatabase()
								.getCachedData("x");

						String currencies = application.getDatabase()
								.getCachedData("c");

						// Both cached blocks are needed; if either is missing, cachedData is left
						// as it was.
						if ((rates != null) && (currencies != null)) {

							s.cachedData = new JSONObject();
							s.cachedData.put("x", new JSONObject(rates));
							s.cachedData.put("c", new JSONObject(currencies));
						}
						s.selectingCurrency = false;

						// start currency converter
						Intent i = new Intent(instance,
								CurrencySelector.class);
						// When the selector closes, this fragment resumes and onResume reloads
						// curr_from and its rate.
						startActivityForResult(i, 0);

					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			pref = findPreference("premiumPref");
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {

					Intent intent = new Intent();
					intent.putExtra("result", "premium");

					getActivity().setResult(RESULT_OK, intent);
					getActivity().finish();
					return true;
				}
			});

			// After the remove-ads purchase the premium entry is removed; its listener is already
			// attached but the entry is no longer shown.
			if (MyApplication.prefs.getBoolean("removeadspurchased", false)) {
				PreferenceScreen screen = getPreferenceScreen();
				screen.removePreference(pref);
			}

			SwitchPreference switchPref;
			switchPref = (SwitchPreference) findPreference("offlineMapPerf");

			switchPref
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							Boolean val = ((Boolean) newValue);

							// Turning on sets mode 2; without an offline map it opens
							// DownloadActivity and returns false, which rejects the change, so the
							// switch stays off and nothing is stored.
							if (val) {
								MyApplication.offlineMapMode = 2;

								if (!application.hasOfflineMap()) {
									Intent i = new Intent(instance,
											DownloadActivity.class);
									instance.startActivity(i);
									return false;
								} else {
									MyApplication.prefsEditor.putBoolean(
											"offlineMapPerf", val);
									MyApplication.prefsEditor.commit();
								}
							} else {
								MyApplication.offlineMapMode = 0;

								MyApplication.prefsEditor.putBoolean(
										"offlineMapPerf", val);
								MyApplication.prefsEditor.commit();

							}

							return true;
						}

					});

		}

		/**
		 * Reads curr_from, falling back to currencyName, and looks up its rate in the cached "x"
		 * JSON. For example, val "EUR" with x = {"EUR":{"rate":0.92}} gives currencyRate 0.92.
		 * With no cached rates or no entry for val, the exception is logged and currencyRate keeps
		 * its previous value.
		 */
		@Override
		public void onResume() {
			Preference pref = findPreference("currPref");
			String val = MyApplication.prefs.getString(
					"curr_from", MyApplication.currencyName);
			MyApplication.currencyFrom = val;
			pref.setSummary(val);

			try {
				String rates = application.getDatabase()
						.getCachedData("x");

				JSONObject json_r = new JSONObject(rates);

				MyApplication.currencyRate = json_r.getJSONObject(val)
						.getDouble("rate");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both values are written back with apply, which saves asynchronously; the rate is
			// narrowed to float for curr_k.
			MyApplication
					.prefsEditor.putString(
							"curr_from", MyApplication.currencyFrom);
			MyApplication.prefsEditor.putFloat("curr_k",
					(float) MyApplication.currencyRate);
			MyApplication.prefsEditor.apply();

			super.onResume();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		AppCompatDelegate delegate = getDelegate();
		delegate.onPostCreate(savedInstanceState);
	}
}
