package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

public class RainNightFragment extends WeatherFragmentBase {

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // rootView must come from super.onCreateView before R.id.bg can be found. The image is then replaced
        // and drawn at half opacity.
        rootView=super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        ImageView bgView = (ImageView)rootView.findViewById(R.id.bg);
        bgView.setImageResource(R.drawable.weather_brokenclouds_bg);
        bgView.setAlpha(0.5f);
        return rootView;
    }

}
