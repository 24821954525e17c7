package com.dordafen.travel;

/**
 * Rain background by day (icon 10d): WeatherFragmentBase's rain tuning under the name Weather and
 * ThunderstormDayFragment use.
 */
public class RainDayFragment extends WeatherFragmentBase {
}
