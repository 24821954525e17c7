/*
 * Fetches one station scheme tile over HTTP for TileView. The tile's data is the URL pattern of
 * its detail level, and the decoded bitmap is returned, or null on any failure.
 */
package com.dordafen.metro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Loads a station scheme tile from the URL pattern of its detail level (column, row); null when it fails.
 */
public final class TileBitmapProvider implements BitmapProvider {
    @Override
    public Bitmap getBitmap(Tile tile, Context context) {
        try {
            // The pattern takes the column and then the row, so "tile_%d_%d.png" with column 3 and
            // row 5 gives "tile_3_5.png".
            String url = String.format(Locale.US, (String) tile.getData(), tile.getColumn(), tile.getRow());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs after the stream is closed, whether decoding succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            // A bad pattern, an HTTP error status or an I/O failure all end here as null.
            return null;
        }
    }
}
