/*
 * Adds two lightning flashes on top of the rain scene built by RainDayFragment. onCreateView lets
 * the parent build the view, then finds the two lightning images in it. onStart starts two
 * independent loops, the first after 1000 ms and the second after 1500 ms. Each loop fades its
 * image in and out, hides it, and reschedules itself after a random pause. A loop stops when
 * getView() returns null.
 */
package com.dordafen.travel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ThunderstormDayFragment extends RainDayFragment {
    public ImageView lightning1;
    public ImageView lightning2;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The lightning ids are looked up inside the parent's rootView, so the layout it inflates
        // needs both ids, or the flash methods fail on a null image.
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.lightning1 = (ImageView) this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.lightning1);
        this.lightning2 = (ImageView) this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.lightning2);
        return this.rootView;
    }

    @Override
    public final void onStart() {
        // RainOverlayFragment.onStart posts the StartRainTask.
        super.onStart();
        Handler handler = new Handler();
        // Each onStart starts a new pair of loops; if onStart runs again while the view still
        // exists, the new loops run alongside the ones already scheduled.
        handler.postDelayed(new Runnable() {
            public final void run() {
                ThunderstormDayFragment.this.flashLightning1();
            }
        }, 1000);
        Handler handler2 = new Handler();
        handler.postDelayed(new Runnable() {
            public final void run() {
                ThunderstormDayFragment.this.flashLightning2();
            }
        }, 1500);
    }

    /**
     * Fades in over 100 ms and out over 300 ms, then hides. It reschedules itself after a random
     * 0–7999 ms, so the loop ends only with the fragment's view.
     */
    public final void flashLightning1() {
        // Pending callbacks keep the fragment reachable until they fire; one that fires after the
        // view is gone stops here without touching the images.
        if (getView() == null) return;
        // Alpha is reset before the image is made visible, so even the first flash fades in from
        // fully transparent.
        this.lightning1.setAlpha(0.0f);
        this.lightning1.setVisibility(View.VISIBLE);
        this.lightning1.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                // setListener replaces the listener on this view's single property animator, so
                // the fade-out is chained from the fade-in's end and the two stages run strictly
                // one after the other.
                ThunderstormDayFragment.this.lightning1.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    public final void onAnimationEnd(Animator animator) {
                        ThunderstormDayFragment.this.lightning1.setVisibility(View.GONE);
                        int random = (int) (Math.random() * 8000.0d);
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                ThunderstormDayFragment.this.flashLightning1();
                            }
                        }, (long) random);
                    }
                });
            }
        });
    }

    /**
     * Same cycle as flashLightning1 with slower timing: 120 ms in, 350 ms out, then a pause of 0
     * to 6999 ms, so the two loops drift out of step with each other.
     */
    public final void flashLightning2() {
        if (getView() == null) return;
        this.lightning2.setAlpha(0.0f);
        this.lightning2.setVisibility(View.VISIBLE);
        this.lightning2.animate().alpha(1.0f).setDuration(120).setListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                ThunderstormDayFragment.this.lightning2.animate().alpha(0.0f).setDuration(350).setListener(new AnimatorListenerAdapter() {
                    public final void onAnimationEnd(Animator animator) {
                        ThunderstormDayFragment.this.lightning2.setVisibility(View.GONE);
                        int random = (int) (Math.random() * 7000.0d);
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                ThunderstormDayFragment.this.flashLightning2();
                            }
                        }, (long) random);
                    }
                });
            }
        });
    }
}
