/*
 * Takes the fog view that FogFragment builds, drift animation included, and sets its bg image to
 * the weather_fog_bg_n drawable.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

public class FogBackgroundFragment extends FogFragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fogRoot = super.onCreateView(inflater, container, savedInstanceState);

		ImageView bgView = fogRoot.findViewById(R.id.bg);
		bgView.setImageResource(R.drawable.weather_fog_bg_n);

		return fogRoot;
	}
}
