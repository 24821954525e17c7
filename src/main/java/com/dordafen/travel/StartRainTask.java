package com.dordafen.travel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import com.dordafen.travel.amsterdam.R;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;

import java.util.LinkedList;
import java.util.List;

/**
 * Posted from onStart. It builds a new animator for the fragment's container and starts an endless
 * ticker on it.
 */
public final class StartRainTask implements Runnable
{
    public final RainOverlayFragment fragment;

    public StartRainTask(RainOverlayFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        // The fragment may have been removed during the delay.
        if (fragment.getContext() == null) return;

        List<Bitmap> bitmaps = new LinkedList<>();
        bitmaps.add(BitmapFactory.decodeResource(
            fragment.getResources(), fragment.dropResId));

        DropGenerator generator = new DropGenerator(fragment);
        generator.bitmaps = bitmaps;

        FrameLayout container = fragment.rootView.findViewById(R.id.container);
        container.setAlpha(fragment.containerAlpha);

        int width = container.getWidth();

        // The bounds are 10 px wider than the container. For example, a width of 1080 gives 1090.
        ConfettiSource bounds = new ConfettiSource(0, 0, width + 10, 0);
        fragment.rainAnimator = new ConfettiManager(
            fragment.getContext(), generator, bounds,container);

        ConfettiManager animator = fragment.rainAnimator;
        animator.setEmissionDuration(Long.MAX_VALUE);

        // Параметры анимации переводятся из миллисекунд в секунды
        // (the setters take per-second values: drops/s, px/s, px/s²)
        long intervalMs = fragment.dropIntervalMs;
        // The default 200 gives 200 drops a second.
        animator.setEmissionRate(intervalMs);

        long startDelayMs = fragment.startDelayMs;
        // Horizontal speed 0, deviating by up to startDelayMs px/s.
        animator.setVelocityX(0, startDelayMs);

        float fallDuration = fragment.fallDurationMs;
        animator.setVelocityY(fallDuration);

        float minDrift = fragment.minDriftMs;
        float maxDrift = fragment.maxDriftMs;
        animator.setAccelerationX(minDrift, maxDrift);

        // Any earlier ticker is cancelled before a new one replaces it below.
        animator.animate();
    }
}
