// Replacement for TileView's FloatMathHelper (com.qozix:tileview 2.x, not served): int pixel values times a scale.
package com.qozix.tileview.geom;

public final class FloatMathHelper {
    private FloatMathHelper() {
    }

    public static int scale(int value, float scale) {
        return (int) (value * scale + 0.5f);
    }

    public static int unscale(int value, float scale) {
        return (int) (value / scale + 0.5f);
    }
}
