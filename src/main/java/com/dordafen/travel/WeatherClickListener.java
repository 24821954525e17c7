package com.dordafen.travel;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Tap on the current temperature: steps the background to the next icon code
 * (Weather.getNextIconCode) and replaces the animated fragment in the frame with its one.
 */
public final class WeatherClickListener implements View.OnClickListener {
    public final Weather weather;
    public final FrameLayout frame;

    public WeatherClickListener(Weather weather, FrameLayout frame) {
        this.weather = weather;
        this.frame = frame;
    }

    @Override
    public void onClick(View v) {
        weather.weatherIcon = weather.getNextIconCode(weather.weatherIcon);
        weather.weatherFragment = weather.fragmentForIcon(weather.weatherIcon);
        weather.getSupportFragmentManager().beginTransaction()
                .replace(frame.getId(), weather.weatherFragment, "someTag1").commit();
    }
}
