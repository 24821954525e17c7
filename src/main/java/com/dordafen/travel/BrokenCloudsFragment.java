/*
 * Reuses the view that CloudFragment builds and only swaps the bg image for the broken-clouds
 * drawable. The inflated layout must contain an ImageView with id bg.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

public class BrokenCloudsFragment extends CloudFragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		ImageView bgView = rootView.findViewById(R.id.bg);
		bgView.setImageResource(R.drawable.weather_brokenclouds_bg);

		return rootView;
	}
}
