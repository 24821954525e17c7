package com.dordafen.travel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordafen.travel.amsterdam.R;

public class DayCloudFragment extends SunFragment {
	public ImageView cloudView;
	public int cloudTravel = 0;
	public boolean movingRight = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		cloudView = (ImageView)rootView.findViewById(R.id.cloud);
		cloudView.setVisibility(View.VISIBLE);

		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// For example, 1568dp at density 2 is 3136px.
		cloudTravel = (int)(1568* displayMetrics.density);

		// Start the animation
		ObjectAnimator moveCloud = ObjectAnimator.ofFloat(cloudView, "translationX", -cloudTravel);
		// The first leg runs from 0 to -cloudTravel in 40s. Later legs span twice that distance in
		// 80s, so the speed stays the same.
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
			// Each end flips direction and starts a new leg with this same listener, so the drift
			// repeats back and forth until the fragment's view is gone.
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
