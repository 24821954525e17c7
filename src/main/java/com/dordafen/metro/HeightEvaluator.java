/*
 * Animates a view's height: each step interpolates start to end linearly, writes it into the
 * layout params and returns it; fraction 0.25 from 100 to 300 gives 150.
 */
package com.dordafen.metro;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

public final class HeightEvaluator extends IntEvaluator {

	public final View view;

	public HeightEvaluator(View view) { this.view = view; }

	@Override public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int startInt = startValue;
		int endInt = endValue;
		ViewGroup.LayoutParams prms = view.getLayoutParams();
		prms.height = (int) (startInt + fraction * (endInt - startInt));
		view.setLayoutParams(prms);
		return prms.height;
	}
}
