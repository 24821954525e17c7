/*
 * Robolectric tests of the Weather screen: each test saves weather rows as a JSON array under
 * "weather" in the app database, opens the activity, and checks its text views, its weatherIcon
 * field and the fragment placed in R.id.weather_theme. setUp stores the fixtures, pauses the
 * choreographer, and forces Celsius and a 24-hour clock. tearDown restores these and destroys any
 * activity still open. Tests advance time only through idle, so animation frames and posted work
 * run only when a test asks for them.
 */
package com.dordafen.travel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Issue 11, weather: today and the forecast, time zone, units, the background chosen by the icon code, rain/snow. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Kept so tearDown can destroy the activity; a test that destroys it itself sets this back to
     * null.
     */
    ActivityController<Weather> controller;

    @Before
    public void setUp() throws Exception {
        Fixtures.store();
        // the backgrounds animate for ever: frames run only while a test advances the clock
        ShadowChoreographer.setPaused(true);
        // Celsius, so temperatures read as "+17.5" and " °C"; the Fahrenheit test relies on
        // tearDown to reset this.
        MyApplication.prefs.edit().putBoolean("temp_f", false).commit();
        // A 24-hour clock gives sunset as "23:08" rather than an AM/PM form.
        Settings.System.putString(Fixtures.app().getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
        MyApplication.prefs.edit().putBoolean("temp_f", false).commit();
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The screen as the weather tile opens it. */
    Weather open() {
        // setup() moves the activity through create, start and resume and makes it visible, so its
        // views and background fragment exist on return.
        return (controller = Robolectric.buildActivity(Weather.class).setup()).get();
    }

    static void idle(long ms) {
        // Runs the main-looper tasks that fall due within the next ms milliseconds of the paused
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static String text(Weather w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    static Fragment background(Weather w) {
        return w.getSupportFragmentManager().findFragmentById(R.id.weather_theme);
    }

    @Test
    public void showsNowAndFiveDaysSortedByDateInTheCityTimeZone() throws Exception {
        JSONArray rows = Fixtures.update().getJSONArray("weather");
        // The stored rows are reversed, so the day order asserted below must come from the
        // screen's own sort by date.
        JSONArray reversed = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) reversed.put(rows.get(i));
        Fixtures.app().getDatabase().saveString("weather", reversed.toString());

        Weather w = open();
        assertEquals("Cloudy", text(w, R.id.cond));
        assertEquals("+17.5", text(w, R.id.nowTemp));
        assertEquals(" °C", text(w, R.id.nowDeg));
        assertEquals("+19°C +12°C", text(w, R.id.temp));
        // 1717215720 / 1717276080 are 04:22 / 21:08 UTC, in Amsterdam (summer time) two hours later
        assertEquals("Sunrise: 06:22", text(w, R.id.sunrise));
        assertEquals("Sunset: 23:08", text(w, R.id.sunset));
        List<String> days = new ArrayList<>();
        // The first six characters hold the weekday and day of month, for example "Sat 01"; the
        // rest of each day's text is not compared.
        for (int id : new int[]{R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5}) days.add(text(w, id).substring(0, 6));
        assertEquals(Arrays.asList("Sat 01", "Sun 02", "Mon 03", "Tue 04", "Wed 05"), days);
        // temp5 holds the fifth day's high and low, here +17 and +11.
        assertEquals("+17°C +11°C", text(w, R.id.temp5));
        // now is after that day's sunset: the night variant of 03
        assertEquals("03n", w.weatherIcon);
        assertTrue(background(w) instanceof ScatteredCloudsFragment);
    }

    @Test
    public void eachIconCodeHasItsBackgroundAndTheTemperatureTapStepsThroughThem() {
        Weather w = open();
        // Each tap on the current temperature is expected to step to the next code in this list.
        // It ends with 03n, the code the fixture shows at open, so 18 taps come back to the start.
        Object[][] expected = {
                {"04n", BrokenCloudsFragment.class}, {"09n", ShowerRainNightFragment.class}, {"10n", RainNightFragment.class},
                {"11n", ThunderstormNightFragment.class}, {"13n", SnowNightFragment.class}, {"50n", FogBackgroundFragment.class},
                {"01d", SunFragment.class}, {"02d", DayCloudFragment.class}, {"03d", WeatherAnimationFragment.class},
                {"04d", CloudFragment.class}, {"09d", RainOverlayFragment.class}, {"10d", RainDayFragment.class},
                {"11d", ThunderstormDayFragment.class}, {"13d", SnowOverlayFragment.class}, {"50d", FogFragment.class},
                {"01n", MoonFragment.class}, {"02n", NightCloudFragment.class}, {"03n", ScatteredCloudsFragment.class}};
        for (Object[] e : expected) {
            w.findViewById(R.id.nowTemp).performClick();
            // Lets the posted fragment change run before the new background is checked.
            idle(20);
            assertEquals(e[0], w.weatherIcon);
            assertEquals((String) e[0], e[1], background(w).getClass());
            // A non-null parent shows that the background's view was attached, not just created.
            assertNotNull((String) e[0], background(w).getView().getParent());
        }
        // A code that matches none of the 18 falls back to the sun background.
        assertEquals(SunFragment.class, w.fragmentForIcon("xx").getClass());
    }

    @Test
    public void aRowWithoutTheCurrentCodeShowsTheDaysCode() throws Exception {
        JSONObject row = Fixtures.update().getJSONArray("weather").getJSONObject(0);
        row.remove("cur_wc");
        Fixtures.app().getDatabase().saveString("weather", new JSONArray().put(row).toString());
        Weather w = open();
        // Only the first two characters are compared, because the day or night letter need not
        // match the letter stored in wc.
        assertEquals(row.getString("wc").substring(0, 2), w.weatherIcon.substring(0, 2));
        assertNotNull(background(w));
    }

    @Test
    public void theBackgroundsStopMovingOnceTheScreenIsClosed() {
        Weather w = open();
        Map<Class<?>, Fragment> shown = new HashMap<>();
        // Eighteen taps show each background once; the map, keyed by class, keeps one instance of
        // each.
        for (int i = 0; i < 18; i++) {
            w.findViewById(R.id.nowTemp).performClick();
            idle(20);
            shown.put(background(w).getClass(), background(w));
        }
        controller.pause().stop().destroy();
        controller = null;
        WeatherAnimationFragment clouds = (WeatherAnimationFragment) shown.get(WeatherAnimationFragment.class);
        View[] moving = {((DayCloudFragment) shown.get(DayCloudFragment.class)).cloudView,
                ((NightCloudFragment) shown.get(NightCloudFragment.class)).cloudView, ((FogFragment) shown.get(FogFragment.class)).fogView,
                clouds.cloud1View, clouds.cloud2View, clouds.cloud3View, clouds.cloud4View};
        ThunderstormDayFragment storm = (ThunderstormDayFragment) shown.get(ThunderstormDayFragment.class);
        // every leg that was running has ended after 100 s
        for (int i = 0; i < 10; i++) idle(30000);
        // Positions are read only after every running animation has ended; any later change would
        // mean a new animation started after destroy.
        float[] at = new float[moving.length];
        for (int i = 0; i < moving.length; i++) at[i] = moving[i].getTranslationX();
        boolean flashed = false;
        // Lightning is sampled every 100 ms over 20 s, so a single flash in that span sets
        // flashed.
        for (int i = 0; i < 200; i++) {
            idle(100);
            flashed |= storm.lightning1.getVisibility() == View.VISIBLE || storm.lightning2.getVisibility() == View.VISIBLE;
        }
        for (int i = 0; i < 4; i++) idle(30000);
        // A delta of 0 demands the exact float, so even one new frame of movement fails the test.
        for (int i = 0; i < moving.length; i++) assertEquals(i + "", at[i], moving[i].getTranslationX(), 0);
        assertFalse(flashed);
    }

    @Test
    public void snowyDayInFahrenheitFallsThroughConfetti() throws Exception {
        // Sunrise an hour before now and sunset an hour after put the current time in daytime, so
        // the stored "13n" is shown as "13d".
        long now = System.currentTimeMillis() / 1000;
        // In Fahrenheit, -20 becomes -20 × 9/5 + 32 = -4.0, and a high of 1 gives 33.8, which the
        // screen shows as "+33". The low of -250 is expected to appear as "N/A".
        JSONObject row = new JSONObject().put("date", "2024-12-01").put("temp", -20).put("temp_min", -250).put("temp_max", 1)
                .put("humidity", "90%").put("wind", "3 m/s").put("condition", "Snow").put("wc", "13n").put("cur_wc", "")
                .put("sunrise", now - 3600).put("sunset", now + 3600);
        Fixtures.app().getDatabase().saveString("weather", new JSONArray().put(row).toString());
        MyApplication.prefs.edit().putBoolean("temp_f", true).commit();

        Weather w = open();
        assertEquals("-4.0", text(w, R.id.nowTemp));
        assertEquals(" °F", text(w, R.id.nowDeg));
        assertEquals("+33°F N/A", text(w, R.id.temp));
        assertEquals("13d", w.weatherIcon);
        SnowOverlayFragment snow = (SnowOverlayFragment) background(w);
        // Gives the snow overlay time to add its ConfettiView as the last child of its container.
        idle(150);
        FrameLayout container = snow.rootView.findViewById(R.id.container);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof ConfettiView);
        int[] drops = {0};
        // Counts each confetto that enters the view, so the loop below can stop at the first one.
        snow.rainAnimator.setConfettiAnimationListener(new ConfettiManager.ConfettiAnimationListenerAdapter() {
            @Override
            public void onConfettoEnter(Confetto confetto) {
                drops[0]++;
            }
        });
        // with the choreographer paused, each bounded idle runs one frame (a frame time left by an earlier
        // test can hold the first emission back for up to a second)
        for (int i = 0; i < 100 && drops[0] == 0; i++) idle(20);
        // At least one drop must fall within 100 frames.
        assertTrue(drops[0] > 0);
    }
}
