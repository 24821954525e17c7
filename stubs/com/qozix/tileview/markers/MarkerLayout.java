// Replacement for TileView's MarkerLayout (com.qozix:tileview 2.x, not served): places views at base-pixel positions
// times the current scale, shifted by anchors (fractions of the view's own size; -0.5/-1 = centred above the point).
package com.qozix.tileview.markers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's MarkerLayout, this one has no marker tap listener and no hit test by
 * position.
 */
public class MarkerLayout extends ViewGroup {
    private float scale = 1f;
    private float anchorX = -0.5f;
    private float anchorY = -1f;

    public MarkerLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    /** The default anchors of markers added without their own. */
    public void setAnchors(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        requestLayout();
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public View addMarker(View view, int x, int y, Float anchorX, Float anchorY) {
        addView(view, new LayoutParams(x, y, anchorX, anchorY));
        return view;
    }

    public void moveMarker(View view, int x, int y) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).x = x;
            ((LayoutParams) params).y = y;
            view.setLayoutParams(params);
        }
    }

    public void removeMarker(View view) {
        removeView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            float ax = anchorX;
            float ay = anchorY;
            int x = 0;
            int y = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                x = params.x;
                y = params.y;
                ax = params.anchorX != null ? params.anchorX : ax;
                ay = params.anchorY != null ? params.anchorY : ay;
            }
            int left = (int) (x * scale + width * ax);
            int top = (int) (y * scale + height * ay);
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, null, null);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(0, 0, null, null);
    }

    /** Position (base pixels) and optional own anchors of one marker; the marker wraps its content. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;
        public Float anchorX;
        public Float anchorY;

        public LayoutParams(int width, int height, int left, int top) {
            super(width, height);
            this.x = left;
            this.y = top;
        }

        public LayoutParams(int x, int y, Float anchorX, Float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
