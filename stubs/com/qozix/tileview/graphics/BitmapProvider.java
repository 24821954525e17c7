// Replacement for TileView's BitmapProvider (com.qozix:tileview 2.x, not served): supplies one tile's image.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

public interface BitmapProvider {
    /** Called on a worker thread; null when there is no image. */
    Bitmap getBitmap(Tile tile, Context context);
}
