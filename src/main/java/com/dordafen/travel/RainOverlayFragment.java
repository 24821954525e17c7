package com.dordafen.travel;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.github.jinatonic.confetti.ConfettiManager;

/**
 * Tuning values are read by onCreateView and later by StartRainTask, so subclasses must set them before
 * calling super.onCreateView.
 */
public class RainOverlayFragment extends CloudFragment
{
    public ConfettiManager rainAnimator;

    // Подбор под вид погоды
    public float rainViewAlpha = 0.5f;
    public float containerAlpha = 0.2f;
    public float dropAlpha = 0.2f;
    public float maxAlpha = 0.5f;
    public int dropIntervalMs = 200;
    public int fallDurationMs = 1200;
    public int startDelayMs = 10;
    public int minDriftMs = 0;
    public int maxDriftMs = 0;
    public int dropResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        ImageView ret = rootView.findViewById(com.dordafen.travel.amsterdam.R.id.bg);
        ret.setImageResource(com.dordafen.travel.amsterdam.R.drawable.weather_brokenclouds_bg);

        ret = rootView.findViewById(com.dordafen.travel.amsterdam.R.id.rain_i);
        ret.setVisibility(View.VISIBLE);

        ret.setAlpha(rainViewAlpha);
        // SnowOverlayFragment replaces this after super.onCreateView returns, which is still before the
        // delayed StartRainTask reads it.
        dropResId = com.dordafen.travel.amsterdam.R.drawable.weather_drop;
        ret.startAnimation(AnimationUtils.loadAnimation(getContext(), com.dordafen.travel.amsterdam.R.anim.rain));

        return rootView;
    }

    @Override
    public void onStart()
    {
        // начало работы.
        super.onStart();
        // StartRainTask reads the container's width, and that width stays 0 until the view has
        // been laid out.
        new android.os.Handler().postDelayed(new StartRainTask(this), 100);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // rainAnimator is assigned only in StartRainTask, so this relies on that task having run
        // after onStart.
        if (rainAnimator != null) rainAnimator.terminate();
    }
}
