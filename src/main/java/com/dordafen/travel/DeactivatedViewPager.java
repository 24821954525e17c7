/*
 * ViewPager whose swiping stays off until setPagingEnabled(true). While pagingEnabled is false, it
 * reports that it cannot scroll horizontally and neither intercepts nor handles touch events.
 */
package com.dordafen.travel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DeactivatedViewPager extends ViewPager {
    public boolean pagingEnabled = false;

    public DeactivatedViewPager(Context ctx, AttributeSet a) {
        super(ctx, a);
    }

    public final boolean canScrollHorizontally(int direction) {
        return this.pagingEnabled;
    }

    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        else {
            // Returning false lets child views still receive the touches while the pager ignores
            // the swipe.
            return false;
        }
    }

    public final boolean onTouchEvent(MotionEvent e) {
        if (pagingEnabled) {
            return super.onTouchEvent(e);
        }
        else {
            return false;
        }
    }

    public void setPagingEnabled(boolean b) {
        pagingEnabled = b;
    }
}
