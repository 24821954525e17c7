package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SnowOverlayFragment extends RainOverlayFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // These are set before super.onCreateView because the parent and StartRainTask read them.
        rainViewAlpha = 0.5f;
        containerAlpha = 0.5f;
        dropAlpha = 0.2f;
        maxAlpha = 0.9f;
        dropIntervalMs = 60;
        fallDurationMs = 150;
        startDelayMs = 80;
        minDriftMs = 10;
        maxDriftMs = 200;
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        ImageView ret = rootView.findViewById(com.dordafen.travel.amsterdam.R.id.bg);
        // Overrides the rain background and drop that super.onCreateView just set, before the delayed task
        // decodes dropResId.
        ret.setImageResource(com.dordafen.travel.amsterdam.R.drawable.weather_snow_bg);
        dropResId = com.dordafen.travel.amsterdam.R.drawable.weather_snowflake;

        return rootView;
    }
}
