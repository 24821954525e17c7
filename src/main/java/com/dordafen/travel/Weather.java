/*
 * Fills the city weather screen from data cached in the app database. onCreate wires the bottom
 * navigation back to MainIntroActivity and reads the cached "maindata" city object and "weather"
 * rows. It sorts the rows with WeatherComparator, fills the current panel from the first row and
 * up to five forecast rows from the first five. Day or night comes from the current time against
 * that row's sunrise and sunset, and it sets the suffix of every icon code. fragmentForIcon then
 * picks the animated background for the current code, and getNextIconCode steps through the codes
 * in a fixed cycle.
 */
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

public class Weather extends LocalizedActivity {
    public String weatherIcon;
    public Fragment weatherFragment = null;

    /**
     * Returns the next code in the order 01, 02, 03, 04, 09, 10, 11, 13, 50, keeping the d or n
     * suffix, so 04n gives 09n. The ends cross over: 50d gives 01n, and 50n or any unknown code
     * gives 01d. Applied repeatedly, it walks all nine day codes, then all nine night codes, and
     * starts again.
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
                Integer itemId = menuItem.getItemId();
                Intent intent = new Intent(Weather.this.getApplicationContext(), MainIntroActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, a running MainIntroActivity is
                // reused and the activities above it are cleared. The chosen item id travels in
                // the "menu" extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("menu", itemId);
                Weather.this.startActivity(intent);
                return true;
            }
        });
        // Starts as an empty object, so a missing or unparsable cache does not stop setup here;
        // getString("tz") later throws instead, and the outer catch ends setup after the current
        // conditions, temperatures, humidity and wind are already filled.
        JSONObject cityData = new JSONObject();
        try {
            String mainData = app.getDatabase().getCachedData("maindata");
            if (mainData != null) {
                cityData = new JSONObject(mainData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty when nothing is cached; getJSONObject(0) then throws, and the outer catch
        // leaves every field unfilled except the "Now" label.
        JSONArray weatherRows = new JSONArray();
        try {
            String weatherData = app.getDatabase().getCachedData("weather");
            if (weatherData != null) {
                weatherRows = new JSONArray(weatherData);
                Log.d("weather", weatherRows.toString());
            }
            ArrayList<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < weatherRows.length(); i++) {
                rows.add(weatherRows.getJSONObject(i));
            }
            // Sorting decides which row is treated as current: after the sort, row 0 drives the
            // top panel, the sunrise and sunset times and the night check.
            if (rows.size() > 0) {
                Collections.sort(rows, new WeatherComparator());
            }
            JSONArray sortedRows = new JSONArray(rows);
            ((TextView) findViewById(R.id.day)).setText(getString(R.string.now));
            TextView tempView = (TextView) findViewById(R.id.temp);
            ImageView iconView = (ImageView) findViewById(R.id.img);
            TextView conditionView = (TextView) findViewById(R.id.cond);
            TextView nowTempView = (TextView) findViewById(R.id.nowTemp);
            TextView nowDegView = (TextView) findViewById(R.id.nowDeg);
            TextView humidityView = (TextView) findViewById(R.id.hum);
            TextView windView = (TextView) findViewById(R.id.wind);
            String condition = AppUtils.getJsonString(sortedRows.getJSONObject(0), "cur_condition");
            if (condition == null || condition.length() == 0) {
                condition = AppUtils.getJsonString(sortedRows.getJSONObject(0), "condition");
            }
            conditionView.setText(condition);
            double tempMin = sortedRows.getJSONObject(0).getDouble("temp_min");
            double tempMax = sortedRows.getJSONObject(0).getDouble("temp_max");
            StringBuilder tempRange = new StringBuilder();
            // Values below -200 act as a no-data marker and show as N/A. The cast truncates toward
            // zero, so 21.7 gives 21 and -3.6 gives -3. The maximum comes first, then the minimum.
            tempRange.append(tempMax < -200.0d ? "N/A" : AppUtils.formatTemperature((int) tempMax));
            tempRange.append(" ");
            tempRange.append(tempMin < -200.0d ? "N/A" : AppUtils.formatTemperature((int) tempMin));
            tempView.setText(tempRange.toString());
            humidityView.setText(AppUtils.getJsonString(sortedRows.getJSONObject(0), "humidity"));
            windView.setText(AppUtils.getJsonString(sortedRows.getJSONObject(0), "wind"));
            double temp = sortedRows.getJSONObject(0).getDouble("temp");
            // The temp_f preference switches to Fahrenheit. For 20.5 °C, 20.5*9/5+32 = 68.9,
            // truncated to 68 and held as the double 68.0, so the label reads "+68.0". The plus
            // sign is added only above zero; zero shows "0.0", and negatives carry their own
            // minus. Celsius shows the raw value, for example "+20.5".
            if (MyApplication.prefs.getBoolean("temp_f", false)) {
                double tempF = (int) (temp * 9.0d / 5.0d + 32.0d);
                if (tempF > 0.0d) {
                    nowTempView.setText("+" + tempF);
                } else {
                    nowTempView.setText(tempF + "");
                }
                nowDegView.setText(" °F");
            } else {
                if (temp > 0.0d) {
                    nowTempView.setText("+" + temp);
                } else {
                    nowTempView.setText(temp + "");
                }
                nowDegView.setText(" °C");
            }
            // The time pattern follows the device's 12- or 24-hour setting, and the times are
            // shown in the city's zone from "tz", not the device's.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm" : "h:mm a");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(cityData.getString("tz")));
            TextView sunriseView = (TextView) findViewById(R.id.sunrise);
            // sunrise and sunset are Unix seconds; they are widened to long before being
            // multiplied by 1000, so the millisecond value cannot overflow int.
            Date sunrise = new Date(((long) sortedRows.getJSONObject(0).getInt("sunrise")) * 1000);
            sunriseView.setText(getString(R.string.sunrise) + ": " + simpleDateFormat.format(sunrise));
            TextView sunsetView = (TextView) findViewById(R.id.sunset);
            Date sunset = new Date(((long) sortedRows.getJSONObject(0).getInt("sunset")) * 1000);
            sunsetView.setText(getString(R.string.sunset) + ": " + simpleDateFormat.format(sunset));
            Date now = new Date();
            // Night when before sunrise or after sunset.
            boolean isNight = false;
            // Only row 0's times are used, and they are compared as given, so the result depends
            // on those times belonging to the current day.
            if (now.compareTo(sunrise) < 0) {
                isNight = true;
            }
            if (now.compareTo(sunset) > 0) {
                isNight = true;
            }
            // An absent or empty "cur_wc" falls back to "wc".
            String currentCode = sortedRows.getJSONObject(0).optString("cur_wc");
            this.weatherIcon = currentCode;
            if (currentCode == null || currentCode.length() == 0) {
                this.weatherIcon = sortedRows.getJSONObject(0).getString("wc");
            }
            String code = this.weatherIcon;
            // replace removes every n and d, leaving only the digits, and the computed suffix is
            // appended; so a cached "10n" read in daytime becomes "10", then "10d".
            String withoutN = code.replace("n", "");
            this.weatherIcon = withoutN;
            String iconNumber = withoutN.replace("d", "");
            this.weatherIcon = iconNumber;
            StringBuilder iconCode = new StringBuilder();
            iconCode.append(iconNumber);
            iconCode.append(isNight ? "n" : "d");
            this.weatherIcon = iconCode.toString();
            Resources resources = getResources();
            // The drawable is found by name, for example weather10d. getIdentifier returns 0 for
            // an unknown name, getDrawable then throws, and the outer catch skips the forecast
            // rows and the background fragment.
            iconView.setImageDrawable(resources.getDrawable(resources.getIdentifier("weather" + this.weatherIcon, "drawable", getPackageName())));
            // At most five rows are shown, fewer when the array is shorter, and row 0 appears both
            // in the top panel and as the first forecast entry. Views are found by name from
            // rowNumber = row + 1: img1..img5, temp1..temp5 and day1..day5.
            for (int row = 0; row < 5 && row <= sortedRows.length() - 1; row++) {
                JSONObject forecast = sortedRows.getJSONObject(row);
                String forecastNumber = forecast.getString("wc").replace("n", "").replace("d", "");
                StringBuilder forecastIcon = new StringBuilder();
                forecastIcon.append(forecastNumber);
                // Forecast icons reuse the current day or night suffix rather than one of their
                // own.
                forecastIcon.append(isNight ? "n" : "d");
                int forecastIconId = resources.getIdentifier("weather" + forecastIcon.toString(), "drawable", getPackageName());
                int rowNumber = row + 1;
                ((ImageView) findViewById(getResources().getIdentifier("img" + rowNumber, "id", getPackageName()))).setImageDrawable(resources.getDrawable(forecastIconId));
                double rowTempMin = forecast.getDouble("temp_min");
                double rowTempMax = forecast.getDouble("temp_max");
                StringBuilder rowTempRange = new StringBuilder();
                rowTempRange.append(rowTempMax < -200.0d ? "N/A" : AppUtils.formatTemperature((int) rowTempMax));
                rowTempRange.append(" ");
                rowTempRange.append(rowTempMin < -200.0d ? "N/A" : AppUtils.formatTemperature((int) rowTempMin));
                ((TextView) findViewById(getResources().getIdentifier("temp" + rowNumber, "id", getPackageName()))).setText(rowTempRange.toString());
                // Parsing uses a fixed yyyy-MM-dd pattern with English rules, so it does not
                // depend on the device locale, while the shown "E dd MMMM" text uses the default
                // locale's day and month names. A malformed date throws ParseException, and the
                // outer catch stops the remaining rows and the background.
                Date forecastDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(forecast.getString("date"));
                SimpleDateFormat dayFormat = new SimpleDateFormat("E dd MMMM");
                ((TextView) findViewById(getResources().getIdentifier("day" + rowNumber, "id", getPackageName()))).setText(dayFormat.format(forecastDate));
            }
            FrameLayout themeFrame = (FrameLayout) findViewById(R.id.weather_theme);
            nowTempView.setOnClickListener(new WeatherClickListener(this, themeFrame));
            // A failure while creating or adding the background fragment is caught here, so the
            // panel and forecast rows already filled stay on screen.
            try {
                this.weatherFragment = fragmentForIcon(this.weatherIcon);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(themeFrame.getId(), this.weatherFragment, "someTag1");
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar Up arrow closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Maps each of the eighteen icon codes to its own animated background fragment, returning a
     * new instance on every call; for example 10n gives RainNightFragment. Any other string,
     * including a code without a d or n suffix, falls back to SunFragment.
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
