/*
 * Inflates the moon weather layout and starts the R.anim.stars animation on its stars image.
 * rootView is public so NightCloudFragment can add a drifting cloud to the same view after calling
 * super.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;

public class MoonFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_weather_moon, container, false);

		ImageView starsView = (ImageView)rootView.findViewById(R.id.stars);
		starsView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.stars));

		return rootView;
	}

	public View rootView;
}
