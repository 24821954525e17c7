package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

public class ShowerRainNightFragment extends RainOverlayFragment {

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    // Uses the same broken-clouds background at half opacity, placed on RainOverlayFragment's view
    // once super.onCreateView has built rootView.
    rootView=super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
    ImageView bgView = (ImageView)rootView.findViewById(R.id.bg);
    bgView.setImageResource(R.drawable.weather_brokenclouds_bg);
    bgView.setAlpha(0.5f);
    return rootView;
}

}
