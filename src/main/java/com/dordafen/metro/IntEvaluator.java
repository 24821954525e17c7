/*
 * Interpolates Integer animation values in a straight line. The cast truncates, so going from 0 to
 * 10 at fraction 0.25 gives 2.
 */
package com.dordafen.metro;

import android.animation.TypeEvaluator;

public class IntEvaluator
implements TypeEvaluator<Integer> {
    public IntEvaluator() {
    }

    @Override
    public Integer evaluate(float fraction, Integer fromValue, Integer toValue) {
        int from = fromValue;
        int to = toValue;
        return (int) (from + fraction * (to - from));
    }
}
