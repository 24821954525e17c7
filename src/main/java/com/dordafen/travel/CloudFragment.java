package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;

/**
 * Broken-clouds background (icon 04d) and the base of the rain, snow and thunderstorm backgrounds.
 * Its layout holds bg, rain_i (hidden), container (where StartRainTask drops fall) and the hidden
 * lightning1 and lightning2; subclasses keep the inflated view in rootView.
 */
public class CloudFragment extends Fragment {
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weather_clouds, container, false);
        return rootView;
    }
}
