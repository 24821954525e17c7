// Replacement for TileView's Tile (com.qozix:tileview 2.x, not served): one cell of a detail level, identified by
// column and row, carrying the detail level's data (e.g. a "%d_%d" path or URL pattern) for the BitmapProvider.
package com.qozix.tileview.tiles;

public class Tile {
    private final int column;
    private final int row;
    private final int width;
    private final int height;
    private final Object data;
    private final float detailLevelScale;

    public Tile(int column, int row, int width, int height, Object data, float detailLevelScale) {
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
        this.data = data;
        this.detailLevelScale = detailLevelScale;
    }

    public int getColumn() { return column; }
    public int getRow() { return row; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Object getData() { return data; }
    public float getDetailLevelScale() { return detailLevelScale; }
}
