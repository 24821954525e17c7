package com.dordafen.travel;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dordafen.travel.amsterdam.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Posted from Y. It builds a new animator for the fragment's container and starts an endless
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
        RainOverlayFragment target = fragment;

        List<Bitmap> bmps = new LinkedList<>();
        bmps.add(BitmapFactory.decodeResource(
            target.s().getResources(), target.dropResId));

        WeatherCallbackHolder uCb = new WeatherCallbackHolder(target);

        FrameLayout cont = target.root.findViewById(R.id.container);
        cont.setAlpha(target.containerAlpha);

        int width = cont.getWidth();

        // The bounds are 10 px wider than the container. For example, a width of 1080 gives 1090.
        b3.d_2 bounds = new b3.d_2(width + 10);
        target.rainAnimator = new b3.c_2(
            target.s(), uCb, bounds,cont);

        b3.c_2 animator = target.rainAnimator;
        animator.j = Long.MAX_VALUE;

        // Параметры анимации переводятся из миллисекунд в секунды
        long intervalMs = target.dropIntervalMs;
        // Milliseconds become seconds. The default 200 ms gives k = 0.2 and l = 5, and a
        // dropIntervalMs of 0 makes l infinite.
        animator.k = intervalMs / 1000f;
        animator.l = 1f / animator.k;

        long startDelayMs = target.startDelayMs;
        animator.n = 0 / 1000f;
        animator.o = startDelayMs / 1000f;

        float fallDuration = target.fallDurationMs;
        animator.p = fallDuration / 1000f;

        animator.q = 0;
        float minDrift = target.minDriftMs;
        float maxDrift = target.maxDriftMs;
        animator.r = minDrift / 1000f;
        // The defaults give 0 and 0. Snow's 10 and 200 ms give 0.01 and 0.2.
        animator.s = maxDrift / 1000f;

        // Any earlier ticker is cancelled before a new one replaces it below.
        ValueAnimator ticker = animator.h_4;
        if (ticker != null)
            ticker.cancel();

        animator.i = 0;

        // Every entry of g moves to f, so g is left empty.
        for (Iterator<c3.b_2> it = animator.g.iterator(); it.hasNext(); ) {
            c3.b_2 d = it.next();
            animator.f.add(d);
            it.remove();
        }

        // addView throws if the view already has a parent, so e is detached from any other parent
        // first and added to d only once.
        ViewParent pViw = animator.e.getParent();
        if (pViw != null) {
            if (pViw != animator.d) {
                ViewGroup pViwG = (ViewGroup) pViw;
                pViwG.removeView(animator.e);
                animator.d.addView(animator.e);
            }
        }
        else
            animator.d.addView(animator.e);

        animator.e.p = false;

        animator.a(0,0);

        // A ValueAnimator with the maximum duration works as a frame ticker that never ends. Each
        // frame calls b3.b_2.
        animator.h_4 = ValueAnimator.ofInt(0).setDuration(Long.MAX_VALUE);
        animator.h_4.addUpdateListener(new b3.b_2(animator));
        animator.h_4.start();
    }
}
