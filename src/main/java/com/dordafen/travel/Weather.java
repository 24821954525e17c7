package com.dordafen.travel;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dordafen.travel.amsterdam.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the current weather and up to five forecast rows, built from JSON cached under "weather".
 * The city's time zone comes from "maindata".
 */
public class Weather extends LocalizedActivity {
    // Class initialization marker.
    public static final int CLASS_INIT;
    public String weatherIcon;
    public Fragment weatherFragment = null;

    static {
        CLASS_INIT = 0;
    }

    /**
     * Steps through icon codes 01, 02, 03, 04, 09, 10, 11, 13, 50 and keeps the d/n suffix. "50d"
     * goes to "01n", and "50n" or any unknown code falls to "01d". Repeated calls therefore cycle
     * through all 18 codes.
     */
    public final String getNextIconCode(String str) {
        switch (str) {
            case "01d":
                return "02d";
            case "01n":
                return "02n";
            case "02d":
                return "03d";
            case "02n":
                return "03n";
            case "03d":
                return "04d";
            case "03n":
                return "04n";
            case "04d":
                return "09d";
            case "04n":
                return "09n";
            case "09d":
                return "10d";
            case "09n":
                return "10n";
            case "10d":
                return "11d";
            case "10n":
                return "11n";
            case "11d":
                return "13d";
            case "11n":
                return "13n";
            case "13d":
                return "50d";
            case "13n":
                return "50n";
            case "50d":
                return "01n";
            default:
                return "01d";
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_weather);
        setTitle(getString(R.string.weather));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ((BottomNavigationView) findViewById(R.id.navigation)).setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem menuItem) {
                Integer valueOf = Integer.valueOf(menuItem.getItemId());
                Intent intent = new Intent(Weather.this.getApplicationContext(), MainIntroActivity.class);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP. A running MainIntroActivity is
                // reused and the activities above it are cleared. The chosen item id travels in
                // the "menu" extra.
                intent.addFlags(67108864);
                intent.putExtra("menu", valueOf);
                Weather.this.startActivity(intent);
                return true;
            }
        });
        // If "maindata" is missing or unparseable, this stays empty. getString("tz") then throws,
        // and the outer catch skips the sunrise, sunset, icon and forecast sections.
        JSONObject jSONObject = new JSONObject();
        try {
            String mainData = app.getConsentHelper().getCachedData("maindata");
            if (mainData != null) {
                jSONObject = new JSONObject(mainData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray jSONArray = new JSONArray();
        try {
            String weatherData = app.getConsentHelper().getCachedData("weather");
            if (weatherData != null) {
                jSONArray = new JSONArray(weatherData);
                Log.d("weather", jSONArray.toString());
            }
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(jSONArray.getJSONObject(i));
            }
            // After sorting, entry 0 is treated as "now" and as the first forecast row.
            if (arrayList.size() > 0) {
                Collections.sort(arrayList, new WeatherComparator());
            }
            JSONArray jSONArray2 = new JSONArray(arrayList);
            ((TextView) findViewById(R.id.day)).setText(getString(R.string.now));
            TextView textView = (TextView) findViewById(R.id.temp);
            ImageView imageView = (ImageView) findViewById(R.id.img);
            TextView textView2 = (TextView) findViewById(R.id.cond);
            TextView textView3 = (TextView) findViewById(R.id.nowTemp);
            TextView textView4 = (TextView) findViewById(R.id.nowDeg);
            TextView textView5 = (TextView) findViewById(R.id.hum);
            TextView textView6 = (TextView) findViewById(R.id.wind);
            // With no entries, getJSONObject(0) throws. Only the "now" label is then set.
            String condition = AppUtils.getJsonString(jSONArray2.getJSONObject(0), "cur_condition");
            if (condition == null || condition.length() == 0) {
                condition = AppUtils.getJsonString(jSONArray2.getJSONObject(0), "condition");
            }
            textView2.setText(condition);
            double d = jSONArray2.getJSONObject(0).getDouble("temp_min");
            double d2 = jSONArray2.getJSONObject(0).getDouble("temp_max");
            StringBuilder sb = new StringBuilder();
            // Values below -200 count as missing and show as "N/A". The max is printed before the
            // min. The int cast truncates toward zero, so -3.7 becomes -3.
            sb.append(d2 < -200.0d ? "N/A" : AppUtils.formatTemperature((int) d2));
            sb.append(" ");
            sb.append(d < -200.0d ? "N/A" : AppUtils.formatTemperature((int) d));
            textView.setText(sb.toString());
            textView5.setText(AppUtils.getJsonString(jSONArray2.getJSONObject(0), "humidity"));
            textView6.setText(AppUtils.getJsonString(jSONArray2.getJSONObject(0), "wind"));
            double d3 = jSONArray2.getJSONObject(0).getDouble("temp");
            if (MyApplication.prefs.getBoolean("temp_f", false)) {
                // The value is truncated and then stored as a double, so it prints with ".0". For
                // example, 21.4 °C gives 70.52, then 70, shown as "+70.0". Celsius prints
                // unrounded, e.g. "+21.4". Zero gets no plus sign.
                double d5 = (int) (d3 * 9.0d / 5.0d + 32.0d);
                if (d5 > 0.0d) {
                    textView3.setText("+" + d5);
                } else {
                    textView3.setText(d5 + "");
                }
                textView4.setText(" °F");
            } else {
                if (d3 > 0.0d) {
                    textView3.setText("+" + d3);
                } else {
                    textView3.setText(d3 + "");
                }
                textView4.setText(" °C");
            }
            // Times are shown in the city's "tz" zone, following the device's 12/24-hour setting.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm" : "h:mm a");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(jSONObject.getString("tz")));
            TextView textView7 = (TextView) findViewById(R.id.sunrise);
            // Sunrise and sunset are in seconds. They are widened to long before multiplying by
            // 1000, because 1,700,000,000 × 1000 overflows int.
            Date date = new Date(((long) jSONArray2.getJSONObject(0).getInt("sunrise")) * 1000);
            textView7.setText(getString(R.string.sunrise) + ": " + simpleDateFormat.format(date));
            TextView textView8 = (TextView) findViewById(R.id.sunset);
            Date date2 = new Date(((long) jSONArray2.getJSONObject(0).getInt("sunset")) * 1000);
            textView8.setText(getString(R.string.sunset) + ": " + simpleDateFormat.format(date2));
            Date date3 = new Date();
            // Night when before sunrise or after sunset.
            boolean isNight = false;
            if (date3.compareTo(date) < 0) {
                isNight = true;
            }
            if (date3.compareTo(date2) > 0) {
                isNight = true;
            }
            // An absent or empty "cur_wc" falls back to "wc".
            String string = jSONArray2.getJSONObject(0).optString("cur_wc");
            this.weatherIcon = string;
            if (string == null || string.length() == 0) {
                this.weatherIcon = jSONArray2.getJSONObject(0).getString("wc");
            }
            String str = this.weatherIcon;
            // Every 'n' and 'd' is stripped and the suffix is rebuilt from local sunrise/sunset.
            // For example, "10n" at noon becomes "10d". The result names both the drawable
            // "weather10d" and the background fragment.
            String replace = str.replace("n", "");
            this.weatherIcon = replace;
            String replace2 = replace.replace("d", "");
            this.weatherIcon = replace2;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(replace2);
            sb2.append(isNight ? "n" : "d");
            this.weatherIcon = sb2.toString();
            Resources resources = getResources();
            // getIdentifier returns 0 for an unknown name. getDrawable(0) then throws, and the
            // outer catch abandons the forecast rows.
            imageView.setImageDrawable(resources.getDrawable(resources.getIdentifier("weather" + this.weatherIcon, "drawable", getPackageName())));
            // Shows at most five rows, fewer if the array is shorter. Row i uses the ids
            // img/temp/day with i+1 appended, so the layout must define img1 to img5 and the
            // matching ids. Forecast icons reuse the current day/night suffix.
            for (int i2 = 0; i2 < 5 && i2 <= jSONArray2.length() - 1; i2++) {
                JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                String replace3 = jSONObject2.getString("wc").replace("n", "").replace("d", "");
                StringBuilder sb3 = new StringBuilder();
                sb3.append(replace3);
                sb3.append(isNight ? "n" : "d");
                int identifier = resources.getIdentifier("weather" + sb3.toString(), "drawable", getPackageName());
                int i3 = i2 + 1;
                ((ImageView) findViewById(getResources().getIdentifier("img" + i3, "id", getPackageName()))).setImageDrawable(resources.getDrawable(identifier));
                double d6 = jSONObject2.getDouble("temp_min");
                double d7 = jSONObject2.getDouble("temp_max");
                StringBuilder sb4 = new StringBuilder();
                sb4.append(d7 < -200.0d ? "N/A" : AppUtils.formatTemperature((int) d7));
                sb4.append(" ");
                sb4.append(d6 < -200.0d ? "N/A" : AppUtils.formatTemperature((int) d6));
                ((TextView) findViewById(getResources().getIdentifier("temp" + i3, "id", getPackageName()))).setText(sb4.toString());
                // "date" is parsed in English as yyyy-MM-dd. It is displayed in the default
                // locale, e.g. "Mon 05 June".
                Date parse = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(jSONObject2.getString("date"));
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("E dd MMMM");
                ((TextView) findViewById(getResources().getIdentifier("day" + i3, "id", getPackageName()))).setText(simpleDateFormat2.format(parse));
            }
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.weather_theme);
            textView3.setOnClickListener(new WeatherClickListener(this, frameLayout));
            // This has its own catch, so a failed background fragment leaves the texts and icons
            // above in place.
            try {
                this.weatherFragment = fragmentForIcon(this.weatherIcon);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(frameLayout.getId(), this.weatherFragment, "someTag1");
                transaction.commit();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home, so the toolbar Up arrow closes this screen.
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Maps an icon code to its animated background. Unknown codes get the clear-day one.
     */
    public final Fragment fragmentForIcon(String str) {
        switch (str) {
            case "01d":
                return new SunFragment();
            case "01n":
                return new MoonFragment();
            case "02d":
                return new DayCloudFragment();
            case "02n":
                return new NightCloudFragment();
            case "03d":
                return new WeatherAnimationFragment();
            case "03n":
                return new ScatteredCloudsFragment();
            case "04d":
                return new CloudFragment();
            case "04n":
                return new BrokenCloudsFragment();
            case "09d":
                return new RainOverlayFragment();
            case "09n":
                return new ShowerRainNightFragment();
            case "10d":
                return new RainDayFragment();
            case "10n":
                return new RainNightFragment();
            case "11d":
                return new ThunderstormDayFragment();
            case "11n":
                return new ThunderstormNightFragment();
            case "13d":
                return new SnowOverlayFragment();
            case "13n":
                return new SnowNightFragment();
            case "50d":
                return new FogFragment();
            case "50n":
                return new FogBackgroundFragment();
            default:
                return new SunFragment();
        }
    }
}
