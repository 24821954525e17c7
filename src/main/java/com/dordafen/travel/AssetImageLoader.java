/*
 * Picasso request handler that resolves a request only by the file name at the end of its URI
 * path. It first looks for that name under assets/app_images, then in the app's files dir.
 * canHandleRequest and load apply the same size test to the asset stream, so a request accepted
 * through the files-dir copy is also read from there. If reading fails, load decodes the launcher
 * icon instead, so Picasso gets a bitmap rather than an IOException.
 */
package com.dordafen.travel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordafen.travel.amsterdam.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

// Serves images bundled under assets/app_images, falling back to copies stored in the files dir.
public final class AssetImageLoader extends RequestHandler {
    /**
     * Must be set before Picasso calls either method, since both reach the assets and the files
     * dir through it.
     */
    public Context context;

    @Override
    public final boolean canHandleRequest(Request data) {
        // Only the last path segment is used: a URI path /x/y/cafe.jpg looks up
        // app_images/cafe.jpg and then <filesDir>/cafe.jpg.
        File inFile = new File(data.uri.getPath());

        String name = inFile.getName();
        InputStream is = null;
        int len = 0;
        try {
            is = context.getAssets().open("app_images/" + name);
            len = is.available();
            is.close();
        } catch (IOException e) {
        }
        // A missing asset makes open() throw, which leaves len at 0, so the check falls through to
        // the files dir.
        if (len > 0 && len < Integer.MAX_VALUE) {
            return true;
        }
        File outFile = new File(context.getFilesDir().getPath(), name);
        if (outFile.exists()) {
            return true;
        }

        return false;
    }

    @Override
    public final Result load(Request data, int networkPolicy) {
        Bitmap bitmap = null;
        try {
            String path = data.uri.getPath();
            File inFile = new File(path);

            String name = inFile.getName();
            InputStream is = null;
            try {
                is = context.getAssets().open("app_images/" + name);
            } catch (IOException e) {
            }
            // Same test as canHandleRequest(): an empty or unsized asset falls back to the files dir.
            if (is == null || is.available() == 0 || is.available() == Integer.MAX_VALUE) {
                if (is != null) is.close();
                File outFile = new File(context.getFilesDir().getPath(), name);
                is = new BufferedInputStream(
                    new FileInputStream(outFile)
                );
            }
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException ends here, including a files-dir copy that does not exist.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        // decodeStream returns null for data it cannot decode, and this turns that case into an
        // exception inside Picasso's load.
        Objects.requireNonNull(bitmap, "bitmap == null");
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
