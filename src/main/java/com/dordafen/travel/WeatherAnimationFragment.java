/*
 * Builds the scattered-clouds weather view and keeps four cloud images drifting back and forth
 * across it without end. onCreateView inflates the layout, reads the screen width and works out
 * each cloud's travel offset in pixels. It then starts a first leg for each cloud. From then on,
 * each cloud's listener starts its next leg when one ends. Each cloud has its own offset and
 * flipped flag, shared between onCreateView and that cloud's listener, which chooses the next
 * target from them.
 */
package com.dordafen.travel;

import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;

/**
 * Moves four cloud images along translationX in endless legs. The layout must hold cloud1 to
 * cloud4. The listener fields are set at construction, so they exist before onCreateView starts the first
 * legs.
 */
public class WeatherAnimationFragment extends Fragment {

    /**
     * Screen width in pixels, read once in onCreateView. It is a leg target for clouds 1, 3 and 4,
     * and cloud2Offset works out to this same value.
     */
    public int screenWidth=0;

    public android.widget.ImageView cloud1View;
    /**
     * Cloud 1's leftward travel in pixels: 1369 dp scaled by display density, so 2738 px at
     * density 2.
     */
    public int cloud1Offset=0;
    /**
     * Each flipped flag starts false, and the cloud's listener toggles it at every leg end before
     * picking the next target.
     */
    public boolean cloud1Flipped=false;

    public android.widget.ImageView cloud2View;
    public int cloud2Offset=0;
    public boolean cloud2Flipped=false;

    public android.widget.ImageView cloud3View;
    public int cloud3Offset=0;
    public boolean cloud3Flipped=false;

    public android.widget.ImageView cloud4View;
    public int cloud4Offset=0;
    public boolean cloud4Flipped=false;

    public android.view.View rootView;

    /**
     * Multiplies dp by display density and truncates toward zero, e.g. 10.5 dp at density 1.5
     * gives 15.75, returned as 15.
     */
    public static int dpToPixels(android.content.Context context, float dpi) {
        return (int) (dpi * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_weather_scattered_clouds, viewGroup, false);

        cloud1View=(android.widget.ImageView)rootView.findViewById(R.id.cloud1);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        // getContext() must return an Activity here or the cast throws.
        android.view.WindowManager wm = ((android.app.Activity)getContext()).getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        cloud1Offset=dpToPixels(getContext(),1369);
        // With one value, ofFloat animates from the view's current translationX, 0 on a fresh
        // view, to -cloud1Offset, moving cloud 1 left over 60 seconds.
        android.animation.ObjectAnimator xAnim = android.animation.ObjectAnimator.ofFloat(cloud1View, "translationX", -cloud1Offset);
        xAnim.setDuration(60000);
        xAnim.addListener(cloud1Listener);
        xAnim.start();

        cloud2View=(android.widget.ImageView)rootView.findViewById(R.id.cloud2);
        int cloud2MaxOffSet=dpToPixels(getContext(),1177);
        // Algebraically this is screenWidth whatever the dp value, e.g. 2354 - (2354 - 1080) =
        // 1080, so cloud 2 swings between -screenWidth and +screenWidth.
        cloud2Offset=cloud2MaxOffSet-(cloud2MaxOffSet-screenWidth);
        android.animation.ObjectAnimator x2Anim = android.animation.ObjectAnimator.ofFloat(cloud2View, "translationX", -cloud2Offset);
        x2Anim.setDuration(80000);
        x2Anim.addListener(cloud2Listener);
        x2Anim.start();

        cloud3View=(android.widget.ImageView)rootView.findViewById(R.id.cloud3);
        // The first leg of cloud 3 heads to +screenWidth; cloud3Offset is used only as the target
        // of later flipped legs.
        cloud3Offset=dpToPixels(getContext(),1144);
        android.animation.ObjectAnimator x3Anim = android.animation.ObjectAnimator.ofFloat(cloud3View, "translationX", screenWidth);
        x3Anim.setDuration(100000);
        x3Anim.addListener(cloud3Listener);
        x3Anim.start();

        cloud4View=(android.widget.ImageView)rootView.findViewById(R.id.cloud4);
        cloud4Offset=dpToPixels(getContext(),1719);
        // Cloud 4's first leg moves right to +cloud4Offset, and later legs alternate between
        // screenWidth - cloud4Offset and cloud4Offset.
        android.animation.ObjectAnimator x4Anim = android.animation.ObjectAnimator.ofFloat(cloud4View, "translationX", cloud4Offset);
        x4Anim.setDuration(100000);
        x4Anim.addListener(cloud4Listener);
        x4Anim.start();

        return rootView;

    }

    // Each listener flips its cloud's direction and starts the next pass when the previous one ends
    public android.animation.Animator.AnimatorListener cloud1Listener = new android.animation.Animator.AnimatorListener() {
        public void onAnimationStart(android.animation.Animator animation) {
        }

        // On Android, cancelling an animator still calls onAnimationEnd, so the next leg starts
        // even after a cancel; once the view is gone no leg starts.
        public void onAnimationEnd(android.animation.Animator animation) {
            if (getView() == null) return;
            // Toggling before building the leg means the first follow-up leg (flag now true) goes
            // to +screenWidth, and the one after that returns to -cloud1Offset.
            cloud1Flipped = !cloud1Flipped;
            android.animation.ObjectAnimator x = android.animation.ObjectAnimator
                    .ofFloat(cloud1View, "translationX", cloud1Flipped ? screenWidth : -cloud1Offset);
            // Re-attaching the same listener keeps the cycle going; without it the cloud would
            // stop after this leg.
            x.addListener(cloud1Listener);
            x.setDuration(60000);
            x.start();
        }

        public void onAnimationCancel(android.animation.Animator animation) {
        }

        public void onAnimationRepeat(android.animation.Animator animation) {
        }
    };

    public android.animation.Animator.AnimatorListener cloud2Listener = new android.animation.Animator.AnimatorListener() {
        public void onAnimationStart(android.animation.Animator animation) {
        }

        public void onAnimationEnd(android.animation.Animator animation) {
            if (getView() == null) return;
            // The first flip gives true, so cloud 2 moves to +cloud2Offset, then back to
            // -cloud2Offset, alternating from there.
            cloud2Flipped = !cloud2Flipped;
            android.animation.ObjectAnimator x = android.animation.ObjectAnimator
                    .ofFloat(cloud2View, "translationX", cloud2Flipped ? cloud2Offset : -cloud2Offset);
            x.addListener(cloud2Listener);
            x.setDuration(80000);
            x.start();
        }

        public void onAnimationCancel(android.animation.Animator animation) {
        }

        public void onAnimationRepeat(android.animation.Animator animation) {
        }
    };

    public android.animation.Animator.AnimatorListener cloud3Listener = new android.animation.Animator.AnimatorListener() {
        public void onAnimationStart(android.animation.Animator animation) {
        }

        public void onAnimationEnd(android.animation.Animator animation) {
            if (getView() == null) return;
            // Cloud 3 began toward +screenWidth, so the first flip sends it to -cloud3Offset and
            // the next one back to +screenWidth.
            cloud3Flipped = !cloud3Flipped;
            android.animation.ObjectAnimator x = android.animation.ObjectAnimator
                    .ofFloat(cloud3View, "translationX", cloud3Flipped ? -cloud3Offset : screenWidth);
            x.addListener(cloud3Listener);
            x.setDuration(100000);
            x.start();
        }

        public void onAnimationCancel(android.animation.Animator animation) {
        }

        public void onAnimationRepeat(android.animation.Animator animation) {
        }
    };

    public android.animation.Animator.AnimatorListener cloud4Listener = new android.animation.Animator.AnimatorListener() {
        public void onAnimationStart(android.animation.Animator animation) {
        }

        public void onAnimationEnd(android.animation.Animator animation) {
            if (getView() == null) return;
            // The first flip targets screenWidth - cloud4Offset, which is negative when the offset
            // exceeds the width, e.g. 1080 - 3438 = -2358 at density 2.
            cloud4Flipped = !cloud4Flipped;
            android.animation.ObjectAnimator x = android.animation.ObjectAnimator
                    .ofFloat(cloud4View, "translationX", cloud4Flipped ? screenWidth-cloud4Offset : cloud4Offset);
            x.addListener(cloud4Listener);
            x.setDuration(100000);
            x.start();
        }

        public void onAnimationCancel(android.animation.Animator animation) {
        }

        public void onAnimationRepeat(android.animation.Animator animation) {
        }
    };

}
