/*
 * Application subclass that, at process start, reads config.json from assets into static fields,
 * opens a preferences file named after the config's appname, picks a UI language, starts a
 * throttled update download, and prepares the Picasso singleton and an interstitial ad. The static
 * prefs, prefsEditor, config, languages and systemLanguage are filled in onCreate, so helpers that
 * read them, such as getFavorites, localizeKey or formatDistance, must run after it. Ads go
 * through loadInterstitial, which retries 30 seconds after a failed load, and showAdIfNeeded,
 * which shows a held ad on every other call. GDPR consent goes through applyConsent, which may
 * open the popup built by showGdprPopup; its buttons store a choice under the "GDPR" key that
 * later ad requests read.
 */
package com.dordafen.travel;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import com.dordafen.metro.AppState;
import com.dordafen.travel.amsterdam.R;

import android.app.Application;

import com.squareup.picasso.Picasso;

import com.android.volley.Request;

import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.google.android.gms.ads.MobileAds;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	public static boolean ready = true;

	public static Location lastLocation;

  /**
   * Multiplier for USD prices, loaded from the float pref "localRate" in onCreate; applyLocalRate
   * multiplies by it and convertCurrency divides by it.
   */
  public static double localRate = 1;
  /**
   * Set in onCreate to 2 when the boolean pref "offlineMapPerf" is true, otherwise 0.
   */
  public static int offlineMapMode = 0;

  public static String currencyName;
  /**
   * Overwritten in onCreate from pref "curr_from", which defaults to currencyName; convertCurrency
   * applies currencyRate only when the two differ.
   */
  public static String currencyFrom = "";
  public static double currencyRate = 1.0;

  /**
   * Language codes from the config "langs" array; onCreate falls back to a single "en" when the
   * array is missing or empty.
   */
  public static ArrayList<String> languages;
  public static String currentLang;
  public static String systemLanguage;
  public static String defaultLang;
  public static SharedPreferences prefs;
  public static SharedPreferences.Editor prefsEditor;
  public static JSONObject config;
  public static String appName;
  /**
   * Interstitial unit id; null or an empty string, as set when the config has interstitial_off
   * true, makes loadInterstitial do nothing.
   */
  public static String adsId;
  public static String bannerId;
  public static String rewardId;
  public static String startupAdsId;
  /**
   * Null means the pref has not been read yet; getFavorites fills it on first use.
   */
  public static ArrayList<String> favorites;
  public static Context appContext;
  /**
   * Holds the loaded ad; null means none is loaded or the last load failed, which makes
   * showAdIfNeeded and onCreate start a load.
   */
  public InterstitialAd interstitialAd = null;

  /**
   * Reads the newline-joined "articles_favs" pref once and caches the mutable list, so later edits
   * persist only through saveFavorites. An empty pref gives an empty list, because splitting ""
   * would yield one empty entry; "a\nb" gives [a, b].
   */
  public static ArrayList<String> getFavorites() {
    if (favorites == null) {
      favorites = new ArrayList<String>();
      String favs = prefs.getString("articles_favs", "");

      if (favs.length() > 0) {
        favorites = new ArrayList<>(Arrays.asList(favs.split("\n")));
      }
    }

    return favorites;
  }

  /**
   * Stores the instant as epoch millis plus the zone id; checkUpdate reads both back and treats
   * the time as unknown unless both keys exist.
   */
  public static void saveUpdateTime(SharedPreferences p, Date x, TimeZone timeZone) {
    p.edit().putLong("upd_value", x.getTime()).apply();
    p.edit().putString("upd_zone", timeZone.getID()).apply();
  }

  /**
   * Entries must not contain a newline, since the list is stored joined by newlines and split on
   * them when read; commit writes synchronously.
   */
  public static void saveFavorites() {
    prefsEditor.putString("articles_favs", TextUtils.join("\n", getFavorites()));
    prefsEditor.commit();
  }

  /**
   * Created by the first getDatabase call and reused after that.
   */
  public ArticleDatabase database = null;

  public final ArticleDatabase getDatabase() {
    if (database == null) {
      database = new ArticleDatabase(this);
    }
    return database;
  }

  /**
   * Registered in onCreate for DownloadManager completions; each one opens DownloadActivity with
   * the finished download id, or -1 when the intent carries none. NEW_TASK is required because the
   * activity is started from the application context, outside any activity task.
   */
  public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.e("app", "onReceive: " + context.toString() + " / " + intent.toString());
      long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

      Intent i = new Intent(getBaseContext(), DownloadActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      i.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
      startActivity(i);
    }
  };

  /**
   * checkUpdate returns at once while this is true; it is raised only after the request has been
   * built, and volatile makes writes from other threads visible here.
   */
  public volatile boolean updating = false;

  /**
   * Throttles update downloads to one per three hours. The current time is saved before the
   * request is sent, so a failed request still waits the full interval unless resetUpdateTime is
   * called first.
   */
  public final void checkUpdate() {
    if (updating) return;

    Date updVal = null;

    SharedPreferences p = prefs;

    // Both keys must exist; on a first run updVal stays null, which forces an update.
    if (p.contains("upd_value") && p.contains("upd_zone")) {
      Calendar updValCalendar = Calendar.getInstance();
      updValCalendar.setTimeInMillis(p.getLong("upd_value", 0));
      updValCalendar.setTimeZone(TimeZone.getTimeZone(p.getString("upd_zone", TimeZone.getDefault().getID())));
      updVal = updValCalendar.getTime();
    }

    boolean newUpdVal = false;

    Date timeNow = new Date();

    // 3 * 60 * 60 * 1000 = 10,800,000 ms. Example: last check at 12:00 and now 14:59 gives
    // 10,740,000 ms, so nothing is sent; at 15:00 the difference equals the limit and the request
    // goes out.
    if (updVal == null || (timeNow.getTime() - updVal.getTime()) >= 3 * 60 * 60 * 1000) {
      newUpdVal = true;
      saveUpdateTime(prefs, timeNow, TimeZone.getDefault());
    }

    if (!newUpdVal) return;

    String url = null;
    try {
      // DOWNLD_POINT is a format string filled with the protocol version, 0 and "a"; a missing key
      // leaves url null and stops here, after the new time was already saved.
      url = String.format(config.getString("DOWNLD_POINT"), config.getInt("kProtocolVersion"), 0, "a");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (url == null) {
      return;
    }
    Log.d("UPD", url);


    Request r = new InflatedJsonRequest(url,
      new DownloadCallback(this),
      new DownloadErrorCallback(this));

    updating = true;
    // Tagging with the application lets Volley cancel these requests by that tag.
    r.setTag(this);
    // A new request queue is created for each update.
    Volley.newRequestQueue(this).add(r);
  }

  /**
   * Counts showAdIfNeeded calls that found a loaded ad; the ad is shown only on odd counts.
   */
  public int adShowCount = 0;

  /**
   * Returns without loading when removal of ads was purchased, when adsId is null or empty, or
   * when an ad is already held. A stored "GDPR" of 999 adds npa=1 to the AdMob extras for
   * non-personalized ads; any other value, including the default 1, sends a plain request.
   */
  public final void loadInterstitial() {
    if (prefs.getBoolean("removeadspurchased", false)) {
      return;
    }
    if (adsId != null && adsId.length() > 0) {
      if (interstitialAd == null) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        AdRequest adRequest;
        if (prefs.getInt("GDPR", 1) != 999) {
          AdRequest.Builder builder = new AdRequest.Builder();
          adRequest = builder.build();
        } else {
          AdRequest.Builder builder = new AdRequest.Builder();
          builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
          adRequest = builder.build();
        }

        // The callback stores the ad in interstitialAd, so later calls see it and skip loading.
        InterstitialAd.load(appContext, adsId, adRequest, new InterstitialLoadCallback(this) {
          @Override
          public void onAdLoaded(InterstitialAd loadedAd) {
            interstitialAd = loadedAd;
            Log.i("app", "onAdLoaded");
            interstitialAd.setFullScreenContentCallback(new FullScreenAdListener(this));
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadError) {
            Log.i("app", loadError.getMessage());
            interstitialAd = null;

            // The retry is posted on a Handler for the callback's thread and calls
            // loadInterstitial again, which rechecks the purchase flag and adsId before each new
            // attempt.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              public void run() {
                loadInterstitial();
              }
            }, 30000);
          }
        });
      }
    }
  }

  /**
   * Returns early when StateFlags.flag is set or removal of ads was purchased; an exception while
   * reading the flag is ignored and the method goes on. Example: with one ad held across both
   * calls, the first call makes adShowCount 1 and shows it, and the second makes it 2 and shows
   * nothing.
   */
  public final void showAdIfNeeded(Activity context) {
    try {
      if (StateFlags.flag.get()) {
        return;
      }
    } catch (Exception e) {
    }

    if (prefs.getBoolean("removeadspurchased", false)) {
      return;
    }

    // The load started here completes later through its callback, so this call can only show an ad
    // that was already held.
    if (interstitialAd == null) {
      loadInterstitial();
    }
    if (interstitialAd != null) {
      adShowCount++;

      Log.d("app", "showAdIfNeeded: " + (adShowCount % 2));

      if ((adShowCount % 2) == 1) {
        try {
          interstitialAd.show(context);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * File.length() returns 0 for a missing file, so a missing or empty offline.map counts as
   * absent, as does one longer than Integer.MAX_VALUE bytes.
   */
  public final boolean hasOfflineMap() {
    File f = new File(appContext.getFilesDir().getPath(), "offline.map");
    if (f.length() < 1 || f.length() > Integer.MAX_VALUE) {
      return false;
    }
    return true;
  }

  /**
   * Stores 1 ms after the epoch, so the next checkUpdate finds more than three hours have passed
   * and sends a request.
   */
  public final void resetUpdateTime() {
    Date timeNow = new Date();
    timeNow.setTime(1L);
    saveUpdateTime(prefs, timeNow, TimeZone.getDefault());
  }

  /**
   * Example: 10 USD with localRate 0.9 gives 9.0.
   */
  public final double applyLocalRate(double priceUSD) {
    return priceUSD * localRate;
  }

  public static Picasso.Builder picassoBuilder;

  /**
   * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
   * hex digits, two per byte with the high nibble first, or null when MD5 is unavailable. Masking
   * before the shift keeps negative bytes in 0..15; byte 0x3A gives "3a".
   */
  public final String mdString(String text) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      md.update(text.getBytes());
      byte[] data = md.digest();
      int l = data.length;
      StringBuilder hex = new StringBuilder(l << 1);
      for (int i = 0; i < l; ++i) {
        hex.append(Character.forDigit((data[i] & 0xf0) >> 4, 16));
        hex.append(Character.forDigit(data[i] & 0x0f, 16));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Input is meters. With pref "dist_mi" the result is whole miles; otherwise it has two decimals
   * below 1 km and one from 1 km up. Example: 850 m gives "0.85 km", 2400 m gives "2.4 km", and in
   * miles 2400 m is 1.49, shown as "1 mi". String.format uses the default locale, so the decimal
   * separator may be a comma.
   */
  public final String formatDistance(double metersDistance) {
    double KM_TO_MILES = 0.621371192;
    double milesDistance = metersDistance / 1000 * KM_TO_MILES;
    if (prefs.getBoolean("dist_mi", false)) {
      return String.format("%.0f mi", milesDistance);
    } else if (metersDistance / 1000 < 1) {
      return String.format("%.2f km", metersDistance / 1000);
    }
    return String.format("%.1f km", metersDistance / 1000);
  }

  /**
   * Input is Celsius. With pref "temp_f" it converts to Fahrenheit and truncates toward zero;
   * positive values get a leading "+", while zero and negative values get none. Example: 21 gives
   * 69.8, shown as "+69°F"; -20 gives "-4°F"; -18 gives -0.4, shown as "0°F".
   */
  public final String formatTemperature(int t) {
    if (prefs.getBoolean("temp_f", false)) {
      int tf = (int) (9 * (double) t / 5 + 32);
      if (tf > 0) {
        return String.format("+%s\u00B0F", tf);
      }
      return String.format("%s\u00B0F", tf);
    }
    if (t > 0) {
      return String.format("+%s\u00B0C", t);
    }
    return String.format("%s\u00B0C", t);
  }

  /**
   * Collects all bytes in 8 KB chunks before decoding as UTF-8, so multi-byte characters split
   * across reads stay intact; an IOException yields an empty string.
   */
  public final String readTemplate() {
    String templateString = "";
    try {
      InputStream is;
      is = getAssets().open("template.html");

      int BUFFER_SIZE = 8192;
      ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
      byte[] buffer = new byte[BUFFER_SIZE];
      int bytesRead;
      while ((bytesRead = is.read(buffer)) != -1) {
        baos.write(buffer, 0, bytesRead);
      }
      templateString = baos.toString("UTF-8");
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (templateString.length() < 1 || templateString.length() > Integer.MAX_VALUE) {
      templateString = "";
    }
    return templateString;
  }

  /**
   * The language comes from pref "lang", then defaultLang, then systemLanguage, then "en". Russian
   * text lives under the bare key, so "ru" adds no suffix. Example: key "title" with "de" gives
   * "title_de", and with "ru" it stays "title".
   */
  public final String localizeKey(String key) {
    String l = prefs.getString("lang", "");
    if (l.length() == 0) l = defaultLang;
    if (l.length() == 0) l = systemLanguage;
    if (l.length() == 0) l = "en";

    if (!l.equals("ru")) {
      key += "_" + l;
    }
    return key;
  }

  /**
   * A missing key or an empty value falls through to the next try, and "" is returned when none
   * has text. The "_en" step is skipped when currentLang is "uk". Example: field "name" with lang
   * "de" tries "name_de", then "name_en", then "name".
   */
  public final String getLocalizedString(JSONObject jObject, String field) {
    String localizedString = "";
    try {
      localizedString = jObject.getString(localizeKey(field));
    } catch (JSONException exc) {
    }

    if (localizedString.length() == 0 && !currentLang.equals("uk")) {
      try {
        localizedString = jObject.getString(field + "_en");
      } catch (JSONException exc) {
      }
    }

    if (localizedString.length() == 0) {
      try {
        localizedString = jObject.getString(field);
      } catch (JSONException exc) {
      }
    }
    return localizedString;
  }

  /**
   * Order matters: prefs must exist before localRate, currency and language are read, languages
   * must be filled before chooseLanguage, and checkUpdate needs both config and prefs.
   */
  @Override
  public final void onCreate() {
    Log.d("APP", "onCreate() ********************");
    super.onCreate();

    appContext = getApplicationContext();

    // Mobile ads initialization
    InitCallback initCallback = new InitCallback();
    MobileAds.initialize(this, initCallback);

    new AppOpenManager(this);

    // Exported: the completion is sent from the DownloadManager process (API 34 requires the flag).
    ContextCompat.registerReceiver(this, downloadReceiver,
            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);

    // Load config ..................................................

    systemLanguage = Locale.getDefault().getLanguage();

    String configString = "";
    try {
      InputStream is;
      is = getAssets().open("config.json");

      int BUFFER_SIZE = 8192;
      ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
      byte[] buffer = new byte[BUFFER_SIZE];
      int bytesRead;
      while ((bytesRead = is.read(buffer)) != -1) {
        baos.write(buffer, 0, bytesRead);
      }
      configString = baos.toString("UTF-8");
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // An unreadable or empty asset becomes "{}", so the lookups below find no keys and take their
    // defaults.
    if (configString.length() < 1 || configString.length() > Integer.MAX_VALUE) {
      configString = "{}";
    }

    try {
      config = new JSONObject(configString);
    } catch (JSONException exc) {
      exc.printStackTrace();
    }

    // appname selects the preferences file, so each app built from this code keeps separate prefs;
    // with no appname the name ends in a bare dot.
    appName = config.optString("appname");
    String prefsFileName = "com.dordafen.travel." + appName;
    prefs = getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();

    localRate = prefs.getFloat("localRate", 1);

    // getString("appname") throws when the key is absent, which skips the whole block: the ad ids
    // stay null, so loadInterstitial does nothing, and the currency fields keep their defaults.
    try {
      appName = config.getString("appname");
      if (config.has("ads")) {
        adsId = config.getString("ads");
      }
      if (config.has("banner")) {
        bannerId = config.getString("banner");
      }
      if (config.has("reward")) {
        rewardId = config.getString("reward");
      }
      if (config.has("interstitial_off")) {
        // Blanking adsId is how the config turns interstitials off.
        if (config.getBoolean("interstitial_off")) {
          adsId = "";
        }
      }
      if (config.has("startup_ads")) {
        startupAdsId = config.getString("startup_ads");
      }
      if (config.has("currency_name")) {
        currencyName = config.getString("currency_name");
      }

      // With no stored "curr_from", currencyFrom takes currencyName, the case in which
      // convertCurrency returns sums unchanged.
      currencyFrom = prefs.getString("curr_from", currencyName);
      currencyRate = prefs.getFloat("curr_k", 1);
    } catch (JSONException exc) {
      appName = "";
    }

    AppState.configJson = config;

    languages = new ArrayList<String>();
    try {
      for (int i = 0; i < config.getJSONArray("langs").length(); i++) {
        languages.add(config.getJSONArray("langs").getString(i));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (languages.size() == 0) {
      languages.add("en");
    }

    chooseLanguage();

    checkUpdate();

    offlineMapMode = prefs.getBoolean("offlineMapPerf", false) ? 2 : 0;

    picassoBuilder = new Picasso.Builder(appContext);
    AssetImageLoader assetRequestHandler = new AssetImageLoader();
    assetRequestHandler.context = appContext;
    picassoBuilder.addRequestHandler(assetRequestHandler);
    Picasso loader = picassoBuilder.build();
    try {
      Picasso.setSingletonInstance(loader);
    } catch (IllegalStateException ex) {
    }

    try {
      // A leftover offline.tar in the external downloads dir reopens DownloadActivity with id -2,
      // distinct from the -1 the receiver sends when an intent has no id. getExternalFilesDir
      // returns null when storage is unavailable, and the catch then skips this step.
      File tarFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), "offline.tar");
      if (tarFile.exists()) {
        Intent i = new Intent(this.getBaseContext(), DownloadActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
          Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
        startActivity(i);
      }
    } catch (Exception ex) {
    }

    if (this.interstitialAd == null) {
      loadInterstitial();
    }
  }

  // ======== GDPR

  public Handler handler;

  /**
   * Returns true only when the popup is shown. "GDPREU" is stored before the view check, so it is
   * recorded even without a view. Unless forced, the method stops when
   * isRequestLocationInEeaOrUnknown() is false or the status is already known. A stored choice of
   * 1 or 999 is reapplied without showing the popup.
   */
  public final boolean applyConsent(Context context, boolean force, View view) {
    try {

      // Until consentStatus is assigned, the method returns false before touching prefs.
      if (consentStatus == null) {
        return false;
      }

      boolean consentRequired = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
      prefsEditor.putBoolean("GDPREU", consentRequired).apply();

      if (view == null) {
        return false;
      }

      if ((!force) && !ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
        return false;
      }

      if (!force && !consentStatus.equals(ConsentStatus.UNKNOWN)) {
        return false;
      }

      // 0 means no stored choice, and only then is the popup shown. loadInterstitial reads the
      // same key with default 1, and both treat only 999 as non-personalized.
      int gdprChoice = prefs.getInt("GDPR", 0);
      if (gdprChoice == 1) {
        ConsentInformation.getInstance(appContext).setConsentStatus(ConsentStatus.PERSONALIZED);
        return false;
      } else if (gdprChoice == 999) {
        ConsentInformation.getInstance(appContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        return false;
      }

      showGdprPopup(context, view);
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * The one open consent popup, replaced by each showGdprPopup call.
   */
  public PopupWindow gdprPopup = null;

  public View gdprView = null;

  /**
   * Dismisses any earlier popup so at most one is open. Link clicks go to ExternalLinkListener. The
   * buttons store 1 or 999, the values applyConsent and loadInterstitial read.
   */
  public final void showGdprPopup(Context context, View view) {
    try {
      if (gdprPopup != null) {
        gdprPopup.dismiss();
        gdprPopup = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      gdprView = layoutInflater.inflate(R.layout.gdpr, null);
      gdprPopup = new PopupWindow(gdprView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      gdprPopup.setFocusable(true);

      gdprView.setTag(this);

      // Posting defers showAtLocation to the anchor's message queue, so the listeners set below
      // are in place when the popup appears.
      view.post(new Runnable() {
        @Override
        public void run() {
          gdprPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
      });

      // more and less are the two states of the consent text; learn and back switch between them
      // so one is visible at a time.
      final LinearLayout more = (LinearLayout) gdprView.findViewById(R.id.more);
      final LinearLayout less = (LinearLayout) gdprView.findViewById(R.id.less);

      ((TextView) gdprView.findViewById(R.id.learn)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Show more
          less.setVisibility(View.VISIBLE);
          more.setVisibility(View.GONE);
        }
      });
      ((Button) gdprView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Back
          less.setVisibility(View.GONE);
          more.setVisibility(View.VISIBLE);
        }
      });
      View.OnClickListener extLink = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Open external link
          new ExternalLinkListener(context).onClick(view);
        }
      };

      ((Button) gdprView.findViewById(R.id.yes)).setOnClickListener(new ConsentAcceptListener(this));
      ((Button) gdprView.findViewById(R.id.no)).setOnClickListener(new ConsentDeclineListener(this));

      // Each provider becomes a clickable name whose tag holds its privacy policy URL and whose
      // clicks go to extLink; an empty list shows a "No Internet Access" line instead.
      final List<AdProvider> adProviders = ConsentInformation.getInstance(context).getAdProviders();
      LinearLayout scrl = (LinearLayout) gdprView.findViewById(R.id.scrl);
      if (adProviders.size() > 0) {
        for (AdProvider provider : adProviders) {
          TextView textView = new TextView(context);
          textView.setText(provider.getName());
          textView.setTextColor(getResources().getColor(R.color.link));
          textView.setTag(provider.getPrivacyPolicyUrlString());
          textView.setClickable(true);
          textView.setOnClickListener(extLink);
          scrl.addView(textView);
        }
      } else {
        TextView textView = new TextView(context);
        textView.setText("No Internet Access");
        scrl.addView(textView);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Null until assigned; applyConsent does nothing while it is null.
   */
  public ConsentStatus consentStatus = null;

  /**
   * Divides out localRate, applies currencyRate and rounds to a whole number; when the currencies
   * match the sum is returned unrounded. Example: sum 90, localRate 0.9 and currencyRate 2 give
   * round(100 * 2) = 200.
   */
  public final double convertCurrency(double sum) {
    if (!MyApplication.currencyFrom.equals(MyApplication.currencyName)) {
      return Math.round(sum / MyApplication.localRate *
        MyApplication.currencyRate);
    }
    return sum;
  }

  /**
   * Uses pref "lang", else systemLanguage. A code not in languages becomes "ru" for "uk" or "be"
   * and "en" otherwise. Example: system "be" with langs [en, ru] gives "ru", and "de" gives "en".
   */
  public final void chooseLanguage() {
    String currLang = prefs.getString("lang", "");
    if (currLang.length() == 0) currLang = systemLanguage;
    currentLang = currLang;
    if (!languages.contains(currentLang)) {
      if (currentLang.equals("uk") || currentLang.equals("be")) {
        currentLang = "ru";
      } else {
        currentLang = "en";
      }
    }
  }

}
