/*
 * ScrollView that records the vertical delta of the latest overScrollBy call. When over-scroll is
 * enabled and a listener is set, a scroll that hits a bound with a delta above 10 passes
 * "closeHandle" to EnumNames.attachListener. It also forwards every scroll change to a
 * ScrollChangedListener, and touches go to a ScrollTouchListener installed in the constructor.
 */
package com.dordafen.metro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class MyScrollView extends ScrollView {
    /**
     * Defaults to false; until it is set true, no over-scroll ever produces "closeHandle".
     */
    public boolean overScrollEnabled;
    public MyScrollView.ScrollChangedListener mOnScrollChangedListener;
    public MyScrollView.OverScrolledListener overScrollListener;

    /**
     * Vertical delta from the most recent overScrollBy call, read later in onOverScrolled;
     * positive values scroll toward the end of the content.
     */
    public int overScrollY;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new ScrollTouchListener(this));
    }

    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        MyScrollView.OverScrolledListener listener;
        if (this.overScrollEnabled) {
            listener = this.overScrollListener;

            // clampedX or clampedY is true only when the new offset hit a scroll bound, so
            // scrolling inside the range never gets here.
            if (listener != null && (clampedX || clampedY)) {
                int deltaY = this.overScrollY;
                // The listener must be a SlideDownScrollListener, or this cast throws
                // ClassCastException.
                Objects.requireNonNull((SlideDownScrollListener) listener);
                // A strong enough pull past the edge closes the handle
                if (deltaY > 10) {
                    EnumNames.attachListener("closeHandle", EventBus.getDefault());
                }
            }
        }

    }

    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.mOnScrollChangedListener != null) {
            this.mOnScrollChangedListener.onScrollChanged();
        }
    }

    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Stored before calling super, because View.overScrollBy calls onOverScrolled, which reads
        // this value.
        this.overScrollY = deltaY;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public MyScrollView.OverScrolledListener getOnOverScrolledListener() {
        return this.overScrollListener;
    }

    public void setOnOverScrolledListener(MyScrollView.OverScrolledListener overScrolledListener) {
        this.overScrollListener = overScrolledListener;
    }

    public void setOnScrollChangedListener(MyScrollView.ScrollChangedListener onScrollChangedListener) {
        this.mOnScrollChangedListener = onScrollChangedListener;
    }

    public interface OverScrolledListener {
    }

    public interface ScrollChangedListener {
        void onScrollChanged();
    }
}
