package com.dordafen.travel;

import android.graphics.Bitmap;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.List;
import java.util.Random;

/**
 * Keeps a reference to its RainOverlayFragment and makes the drops (rain or snow) from the images
 * that StartRainTask decodes.
 */
public final class DropGenerator implements ConfettoGenerator {
    public final RainOverlayFragment owner;
    public List<Bitmap> bitmaps;

    public DropGenerator(RainOverlayFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public Confetto generateConfetto(Random random) {
        return new BitmapConfetto(bitmaps.get(random.nextInt(bitmaps.size())));
    }
}
