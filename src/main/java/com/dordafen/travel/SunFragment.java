/*
 * Shows an animated sun: it inflates the sun layout, pulls the sun image up and left by negative
 * margins so that part of it falls outside its frame, and starts the rotation animation on it.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class SunFragment extends Fragment {

    public android.view.View rootView;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_weather_sun, container, false);
        this.rootView = rootView;

        final ImageView sun = this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.sun);
        FrameLayout.LayoutParams parameter = (FrameLayout.LayoutParams) sun.getLayoutParams();
        sun.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin is half the measured width and the top margin a third of the measured
        // height, both negated; a 300 × 240 px image gets leftMargin -150 and topMargin -80.
        parameter.leftMargin = -(sun.getMeasuredWidth()/2);
        parameter.topMargin = -(sun.getMeasuredHeight()/3);
        sun.setLayoutParams (parameter);

        Animation anim = AnimationUtils.loadAnimation(getContext(), com.dordafen.travel.amsterdam.R.anim.sun_rotate);
        sun.startAnimation(anim);

        return this.rootView;
    }

}
