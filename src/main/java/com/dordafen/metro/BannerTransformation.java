/*
 * Blurs a Picasso image by shrinking each side to an eighth and scaling back up with filtering,
 * then recycles every bitmap that is not the returned one.
 */
package com.dordafen.metro;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Softens the scheme's banner background: the picture is shrunk eight times and scaled back up.
 */
public final class BannerTransformation implements Transformation {
    public final Context context;

    public BannerTransformation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Math.max keeps each side at least 1 pixel, so a 100x6 source shrinks to 12x1.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 8), Math.max(1, source.getHeight() / 8), true);
        Bitmap result = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        // createScaledBitmap returns its input when the size is unchanged, so a 1x1 source makes
        // small, result and source one object.
        if (small != result) small.recycle();
        if (source != result) source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "banner";
    }
}
