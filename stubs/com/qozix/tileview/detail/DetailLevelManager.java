// Replacement for TileView's DetailLevelManager (com.qozix:tileview 2.x, not served): the detail levels (image sets
// made for one scale each) and the choice of the level to draw at a scale.
package com.qozix.tileview.detail;

import java.util.ArrayList;

public class DetailLevelManager {
    private final ArrayList<Level> levels = new ArrayList<>();
    private int baseWidth;
    private int baseHeight;

    /** One detail level: images made for this scale, cut into tileWidth x tileHeight cells. */
    public static final class Level {
        public final float scale;
        public final Object data;
        public final int tileWidth;
        public final int tileHeight;

        Level(float scale, Object data, int tileWidth, int tileHeight) {
            this.scale = scale;
            this.data = data;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
    }

    public int getBaseWidth() { return baseWidth; }
    public int getBaseHeight() { return baseHeight; }

    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
        levels.add(new Level(scale, data, tileWidth, tileHeight));
    }

    /** The level with the smallest scale not below the given one; the largest level when the scale is above all. */
    public Level getDetailLevelForScale(float scale) {
        Level best = null;
        Level largest = null;
        for (Level level : levels) {
            if (level.scale >= scale && (best == null || level.scale < best.scale)) {
                best = level;
            }
            if (largest == null || level.scale > largest.scale) {
                largest = level;
            }
        }
        return best != null ? best : largest;
    }
}
