/*
 * Inflates the fog weather layout and slides the fog image horizontally in an endless
 * back-and-forth drift. onCreateView computes the travel distance once and starts a first
 * 40-second leg to the left. The shared listener then starts each further 80-second leg in the
 * opposite direction, reading fogWidth and movingRight from the fragment. Subclasses call
 * super.onCreateView and then adjust fogRoot.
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

import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;

public class FogFragment extends Fragment {
	public ImageView fogView;
	/**
	 * Horizontal travel in pixels, set in onCreateView before any leg starts and read by every
	 * leg.
	 */
	public int fogWidth = 0;
	public boolean movingRight = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fogRoot = inflater.inflate(R.layout.fragment_weather_fog, container, false);
		fogView = (ImageView)fogRoot.findViewById(R.id.fog);

		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		fogWidth = (int)(2408*displayMetrics.density);

		// Get the device's screen width
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// Moves the travel halfway from the image width toward the screen width: at density 1 on a
		// 1080-pixel screen, 2408 - (2408-1080)/2 = 1744.
		fogWidth -= (fogWidth - screenWidth)/2;

		// A one-value ofFloat starts from the current translation, so this leg goes from 0 to
		// -fogWidth, and later legs span -fogWidth to +fogWidth, twice the distance in twice the
		// time.
		ObjectAnimator moveFog = ObjectAnimator.ofFloat(fogView, "translationX", -fogWidth);
		moveFog.setDuration(40000);
		moveFog.addListener(animatorListener);
		moveFog.start();
		
		return fogRoot;
	}
	
	public View fogRoot;

	// Keeps the fog drifting back and forth by restarting in the opposite direction.
	public Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animator) {
		}
		@Override
		public void onAnimationEnd(Animator animator) {
			// Alternates direction at each end, reusing this listener so the drift keeps going
			// while the view is there.
			if (getView() == null) return;
			movingRight = !movingRight;
			ObjectAnimator moveFog = ObjectAnimator.ofFloat(fogView, "translationX", movingRight ? fogWidth : -fogWidth);
			moveFog.addListener(animatorListener);
			moveFog.setDuration(80000);
			moveFog.start();
		}

		@Override
		public void onAnimationCancel(Animator animator) {
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}
	};
}
