/*
 * Adds a drifting cloud to MoonFragment's view: it makes the cloud image in the inflated layout
 * visible and slides it horizontally back and forth. As in FogFragment, onCreateView sets the
 * travel distance and starts a first 40-second leg to the left. The shared listener then reverses
 * direction for each 80-second leg, reading cloudTravel and movingRight.
 */
package com.dordafen.travel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

public class NightCloudFragment extends MoonFragment {
	public ImageView cloudView;
	/**
	 * Travel in pixels; it must be set before the first leg starts, since every leg reads it.
	 */
	public int cloudTravel = 0;
	/**
	 * Direction of the leg just started, flipped at each animation end.
	 */
	public boolean movingRight = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		cloudView = (ImageView)rootView.findViewById(R.id.cloud);
		cloudView.setVisibility(View.VISIBLE);

		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		cloudTravel = (int)(1268* displayMetrics.density);

		// Get the device's screen width
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// Moves the travel halfway from the cloud width toward the screen width: at density 2 on a
		// 1440-pixel screen, 2536 - (2536-1440)/2 = 1988.
		cloudTravel -= (cloudTravel - screenWidth)/2;

		// A one-value ofFloat starts from the current translation, so later legs run from
		// -cloudTravel to +cloudTravel, twice the distance in twice the time.
		ObjectAnimator moveCloud = ObjectAnimator.ofFloat(cloudView, "translationX", -cloudTravel);
		moveCloud.setDuration(40000);
		moveCloud.addListener(animatorListener);
		moveCloud.start();

		return rootView;
	}

	// Keeps the cloud drifting back and forth by restarting in the opposite direction.
	public Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animator) {
		}
		@Override
		public void onAnimationEnd(Animator animator) {
			// Flips direction and restarts with the same listener, while the view is there.
			if (getView() == null) return;
			movingRight = !movingRight;
			ObjectAnimator moveCloud = ObjectAnimator.ofFloat(cloudView, "translationX", movingRight ? cloudTravel : -cloudTravel);
			moveCloud.addListener(animatorListener);
			moveCloud.setDuration(80000);
			moveCloud.start();
		}

		@Override
		public void onAnimationCancel(Animator animator) {
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}
	};
}
