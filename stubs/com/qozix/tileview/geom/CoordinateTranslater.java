// Replacement for TileView's CoordinateTranslater (com.qozix:tileview 2.x, not served): turns the caller's
// coordinates into content pixels; no custom bounds are defined by the app, so coordinates are base pixels.
package com.qozix.tileview.geom;

public class CoordinateTranslater {
    public int translateX(double x) {
        return (int) (x + 0.5);
    }

    public int translateY(double y) {
        return (int) (y + 0.5);
    }

    public int translateAndScaleX(double x, float scale) {
        return FloatMathHelper.scale(translateX(x), scale);
    }

    public int translateAndScaleY(double y, float scale) {
        return FloatMathHelper.scale(translateY(y), scale);
    }
}
