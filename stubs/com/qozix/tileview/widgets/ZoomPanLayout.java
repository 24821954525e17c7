// Replacement for TileView's ZoomPanLayout (com.qozix:tileview 2.x, not served): a ViewGroup whose content has a base
// size and a scale; it scrolls (drag, fling), zooms (pinch, double tap, programmatic, animated slides) and tells
// ZoomPanListeners. Children are laid out at the scaled size from the top-left corner.
package com.qozix.tileview.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Holds content of a base size at a scale clamped between maxScale and a floor, which is the
 * larger of minScale and the view-to-content FIT or FILL ratio, capped at maxScale. It measures
 * every visible child at the scaled size and lays it out from the top-left. Every scroll position
 * passes through scrollTo, which keeps it inside the scaled content or centres content smaller
 * than the view. Drags and flings scroll, while pinches and double taps rescale around a focal
 * point. The slide and smooth-scale methods run one 400 ms ValueAnimator at a time, cancelling any
 * earlier one. Listeners get begin, update and end calls, with a null origination for programmatic
 * and animated changes.
 */
public class ZoomPanLayout extends ViewGroup implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum MinimumScaleMode { FILL, FIT, NONE }

    public interface ZoomPanListener {
        enum Origination { DRAG, FLING, PINCH }

        void onPanBegin(int x, int y, Origination origin);

        void onPanUpdate(int x, int y, Origination origin);

        void onPanEnd(int x, int y, Origination origin);

        void onZoomBegin(float scale, Origination origin);

        void onZoomUpdate(float scale, Origination origin);

        void onZoomEnd(float scale, Origination origin);
    }

    private static final int ANIMATION_DURATION = 400;

    private int baseWidth;
    private int baseHeight;
    private int scaledWidth;
    private int scaledHeight;
    private float scale = 1f;
    private float minScale = 0f;
    private float maxScale = 1f;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;
    private boolean shouldLoopScale = true;
    private boolean isDragging;
    private boolean isFlinging;
    private boolean isScaling;
    private final LinkedHashSet<ZoomPanListener> zoomPanListeners = new LinkedHashSet<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final OverScroller scroller;
    private ValueAnimator animator;

    public ZoomPanLayout(Context context) {
        this(context, null);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClipChildren(true);
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        scroller = new OverScroller(context);
    }

    // ---- size and scale ----

    /** Sets the content's size at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        updateScaledDimensions();
        setScale(scale);
        requestLayout();
    }

    public int getBaseWidth() { return baseWidth; }
    public int getBaseHeight() { return baseHeight; }
    public int getScaledWidth() { return scaledWidth; }
    public int getScaledHeight() { return scaledHeight; }
    public float getScale() { return scale; }
    public int getHalfWidth() { return (int) (getWidth() * 0.5f); }
    public int getHalfHeight() { return (int) (getHeight() * 0.5f); }
    public boolean isDragging() { return isDragging; }
    public boolean isFlinging() { return isFlinging; }
    public boolean isScaling() { return isScaling; }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    /** With true, a double tap at the largest scale goes back to the smallest. */
    public void setShouldLoopScale(boolean shouldLoopScale) {
        this.shouldLoopScale = shouldLoopScale;
    }

    public void setScale(float newScale) {
        float previous = scale;
        applyScale(newScale);
        if (scale != previous) {
            for (ZoomPanListener listener : listeners()) {
                listener.onZoomUpdate(scale, null);
            }
        }
    }

    /** Called whenever the scale changes; subclasses scale their layers here. */
    protected void onScaleChanged(float scale, float previous) {
    }

    private float minimumForMode() {
        if (getWidth() == 0 || getHeight() == 0 || baseWidth == 0 || baseHeight == 0) {
            return 0f;
        }
        float fitX = getWidth() / (float) baseWidth;
        float fitY = getHeight() / (float) baseHeight;
        switch (minimumScaleMode) {
            case FIT: return Math.min(fitX, fitY);
            case FILL: return Math.max(fitX, fitY);
            default: return 0f;
        }
    }

    private float effectiveMinScale() {
        return Math.min(maxScale, Math.max(minScale, minimumForMode()));
    }

    private void applyScale(float newScale) {
        newScale = Math.max(effectiveMinScale(), Math.min(maxScale, newScale));
        float previous = scale;
        scale = newScale;
        updateScaledDimensions();
        if (scale != previous) {
            onScaleChanged(scale, previous);
            requestLayout();
            invalidate();
        }
        scrollTo(getScrollX(), getScrollY());
    }

    /** Changes the scale keeping the content point under (focusX, focusY) of the view where it is. */
    private void applyScaleFromPosition(float newScale, float focusX, float focusY) {
        float previous = scale;
        double contentX = (getScrollX() + focusX) / Math.max(previous, 1e-4f);
        double contentY = (getScrollY() + focusY) / Math.max(previous, 1e-4f);
        applyScale(newScale);
        scrollTo((int) Math.round(contentX * scale - focusX), (int) Math.round(contentY * scale - focusY));
    }

    private void updateScaledDimensions() {
        scaledWidth = (int) (baseWidth * scale);
        scaledHeight = (int) (baseHeight * scale);
    }

    // ---- scrolling ----

    /** Scrolls to x/y (scaled pixels), kept inside the content; content smaller than the view is centred. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(constrain(x, scaledWidth, getWidth()), constrain(y, scaledHeight, getHeight()));
    }

    private static int constrain(int value, int content, int view) {
        if (content <= view) {
            return (content - view) / 2;
        }
        return Math.max(0, Math.min(content - view, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setScale(scale);
        // a layout requested while this one runs is dropped: the new scale's layout comes after it
        post(this::requestLayout);
    }

    public void scrollToAndCenter(int x, int y) {
        scrollTo(x - getHalfWidth(), y - getHalfHeight());
    }

    public void slideTo(int x, int y) {
        slideToAndCenterWithScale(x + getHalfWidth(), y + getHalfHeight(), scale);
    }

    public void slideToAndCenter(int x, int y) {
        slideToAndCenterWithScale(x, y, scale);
    }

    /** Animates to the given scale with the point x/y (scaled at that scale) in the centre. */
    public void slideToAndCenterWithScale(int x, int y, float targetScale) {
        final float endScale = Math.max(effectiveMinScale(), Math.min(maxScale, targetScale));
        final float startScale = scale;
        final float safeStart = Math.max(startScale, 1e-4f);
        final double startX = (getScrollX() + getHalfWidth()) / safeStart;
        final double startY = (getScrollY() + getHalfHeight()) / safeStart;
        final double endX = x / (double) Math.max(endScale, 1e-4f);
        final double endY = y / (double) Math.max(endScale, 1e-4f);
        animate(startScale != endScale, fraction -> {
            float s = startScale + (endScale - startScale) * fraction;
            applyScale(s);
            scrollToAndCenter((int) Math.round((startX + (endX - startX) * fraction) * scale),
                    (int) Math.round((startY + (endY - startY) * fraction) * scale));
        });
    }

    /** Animates the scale, keeping the centre of the view in place. */
    public void smoothScaleFromCenter(float targetScale) {
        smoothScaleFromFocalPoint(getHalfWidth(), getHalfHeight(), targetScale);
    }

    public void smoothScaleFromFocalPoint(final int focusX, final int focusY, float targetScale) {
        final float endScale = Math.max(effectiveMinScale(), Math.min(maxScale, targetScale));
        final float startScale = scale;
        animate(startScale != endScale, fraction -> applyScaleFromPosition(startScale + (endScale - startScale) * fraction, focusX, focusY));
    }

    private interface Frame {
        void at(float fraction);
    }

    private void animate(final boolean zooms, final Frame frame) {
        if (animator != null) {
            animator.cancel();
        }
        scroller.forceFinished(true);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            frame.at((Float) a.getAnimatedValue());
            for (ZoomPanListener listener : listeners()) {
                listener.onPanUpdate(getScrollX(), getScrollY(), null);
                if (zooms) {
                    listener.onZoomUpdate(scale, null);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator a) {
                for (ZoomPanListener listener : listeners()) {
                    listener.onPanBegin(getScrollX(), getScrollY(), null);
                    if (zooms) {
                        listener.onZoomBegin(scale, null);
                    }
                }
            }

            @Override public void onAnimationEnd(Animator a) {
                for (ZoomPanListener listener : listeners()) {
                    listener.onPanEnd(getScrollX(), getScrollY(), null);
                    if (zooms) {
                        listener.onZoomEnd(scale, null);
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            for (ZoomPanListener listener : listeners()) {
                listener.onPanUpdate(getScrollX(), getScrollY(), ZoomPanListener.Origination.FLING);
            }
            postInvalidateOnAnimation();
        } else if (isFlinging) {
            isFlinging = false;
            for (ZoomPanListener listener : listeners()) {
                listener.onPanEnd(getScrollX(), getScrollY(), ZoomPanListener.Origination.FLING);
            }
        }
    }

    // ---- listeners ----

    public void addZoomPanListener(ZoomPanListener listener) {
        zoomPanListeners.add(listener);
    }

    public void removeZoomPanListener(ZoomPanListener listener) {
        zoomPanListeners.remove(listener);
    }

    private ArrayList<ZoomPanListener> listeners() {
        return new ArrayList<>(zoomPanListeners);
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
        setMeasuredDimension(resolveSize(scaledWidth, widthMeasureSpec), resolveSize(scaledHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
        scrollTo(getScrollX(), getScrollY());
    }

    // ---- gestures ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isDragging) {
            isDragging = false;
            if (!isFlinging) {
                for (ZoomPanListener listener : listeners()) {
                    listener.onPanEnd(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isScaling) {
            return false;
        }
        if (!isDragging) {
            isDragging = true;
            for (ZoomPanListener listener : listeners()) {
                listener.onPanBegin(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
            }
        }
        scrollTo((int) (getScrollX() + distanceX), (int) (getScrollY() + distanceY));
        for (ZoomPanListener listener : listeners()) {
            listener.onPanUpdate(getScrollX(), getScrollY(), ZoomPanListener.Origination.DRAG);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isScaling) {
            return false;
        }
        isFlinging = true;
        scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                Math.min(0, getScrollX()), Math.max(0, scaledWidth - getWidth()),
                Math.min(0, getScrollY()), Math.max(0, scaledHeight - getHeight()));
        for (ZoomPanListener listener : listeners()) {
            listener.onPanBegin(getScrollX(), getScrollY(), ZoomPanListener.Origination.FLING);
        }
        postInvalidateOnAnimation();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        float target = scale * 2f;
        if (scale >= maxScale && shouldLoopScale) {
            target = effectiveMinScale();
        }
        smoothScaleFromFocalPoint((int) event.getX(), (int) event.getY(), target);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaling = true;
        for (ZoomPanListener listener : listeners()) {
            listener.onZoomBegin(scale, ZoomPanListener.Origination.PINCH);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        applyScaleFromPosition(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        for (ZoomPanListener listener : listeners()) {
            listener.onZoomUpdate(scale, ZoomPanListener.Origination.PINCH);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScaling = false;
        for (ZoomPanListener listener : listeners()) {
            listener.onZoomEnd(scale, ZoomPanListener.Origination.PINCH);
        }
    }
}
