// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (the library is not served):
// a plain float point, as returned by MarkerView.getOffset().
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
