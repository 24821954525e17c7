package com.amar.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.dordafen.travel.amsterdam.R;

/**
 * Stand-in for the StickyScrollView library (com.amar.library.ui, not served by the registries):
 * a ScrollView that keeps the view named by app:stickyHeader stuck at the top once the content
 * has scrolled past it.
 */
public class StickyScrollView extends ScrollView {
    private int headerId;
    private View header;

    public StickyScrollView(Context context) {
        this(context, null);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyScrollView);
        headerId = a.getResourceId(R.styleable.StickyScrollView_stickyHeader, View.NO_ID);
        a.recycle();
    }

    public void setHeaderView(int id) {
        headerId = id;
        header = null;
        stick();
    }

    public boolean isHeaderSticky() {
        return header != null && header.getTranslationY() > 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stick();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        stick();
    }

    private void stick() {
        if (header == null && headerId != View.NO_ID) {
            header = findViewById(headerId);
        }
        if (header == null) {
            return;
        }
        // The header's top inside the scrolled content, summed up through its parents.
        int top = 0;
        View v = header;
        while (v != null && v != this) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        header.setTranslationY(Math.max(0, getScrollY() - top));
        // Drawn above the siblings that scroll under it.
        header.setTranslationZ(header.getTranslationY() > 0 ? 1 : 0);
    }
}
