package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WeatherFragmentBase extends RainOverlayFragment {

    /**
     * Assigned before super.onCreateView, so any use there sees these values rather than the defaults.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
       this.rainViewAlpha=0.7f;
        this.containerAlpha=0.3f;
        this.dropAlpha=0.2f;
        this.maxAlpha=0.8f;
        this.dropIntervalMs=300;
        this.fallDurationMs=2000;
        this.rootView=super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        return this.rootView;
    }

}
