package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

public class ScatteredCloudsFragment extends WeatherAnimationFragment {


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The cloud animations started in WeatherAnimationFragment.onCreateView are kept. Only the bg image
        // is swapped once super.onCreateView has returned.
        rootView=super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        ((ImageView)rootView.findViewById(R.id.bg)).setImageResource(R.drawable.weather_scatteredclouds_bg_n);
        return rootView;
    }
}
