/*
 * ViewPager that remembers its last scroll offset and reports each changed horizontal offset to
 * the listener set through setCustomScrollChangeListener.
 */
package com.dordafen.metro;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MyPager extends ViewPager {
    public int lastScrollX;
    public int lastScrollY;
    public OnPagerScrollListener scrollListener = null;

    public MyPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // A repeated call with the same offset does nothing further, so the listener only sees
        // changes; scrollTo(720, 0) twice reports 720 once.
        if (this.lastScrollX != x || this.lastScrollY != y) {
            this.lastScrollX = x;
            this.lastScrollY = y;
            invalidate();
            this.scrollListener.onScrolled(this.lastScrollX);
            if (!this.awakenScrollBars()) {
                this.postInvalidateOnAnimation();
            }
        }

    }

    public void setCustomScrollChangeListener(OnPagerScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnPagerScrollListener {
        void onScrolled(int scrollX);
    }
}
