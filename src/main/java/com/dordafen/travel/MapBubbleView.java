/*
 * Map label built in code: a white rounded bubble holding a title, an optional distance line and a
 * hidden arrow icon, with a small triangle under it pointing down at the spot. The constructor
 * assembles the view tree once. After that, setTitle, setKm and setBg change its content and
 * colour, and show() pops it in with a scale and a fade. position, location, offsetX/Y, selected
 * and index are stored here for other code, and PlacesFilterToggleListener, for one, reads index
 * and writes selected.
 */
package com.dordafen.travel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

import org.mapsforge.core.model.LatLong;

public final class MapBubbleView extends RelativeLayout {

    /**
     * Vertical stack with the bubble on top and the arrow centred below it.
     */
    public LinearLayout container;
    public LinearLayout bubble;
    public LinearLayout contentRow;
    public LinearLayout textColumn;
    public ImageView icon;
    public TextView titleView;
    public TextView kmView;
    public ArrowView arrow;
    public FrameLayout.LayoutParams layoutParams;
    public LatLong position;
    public Location location;
    public float offsetX;
    public float offsetY;
    /**
     * Whether the bubble passes its filter; it starts true, and PlacesFilterToggleListener sets it
     * from ArFragment.filterStates[index].
     */
    public boolean selected;
    /**
     * Index into the owner's filterStates array; it defaults to 0, the entry that
     * PlacesFilterToggleListener toggles.
     */
    public int index;

    /**
     * Kept as a field so setBg can recolour the bubble after construction.
     */
    public GradientDrawable bubbleBackground;

    public MapBubbleView(Context context) {
        super(context);

        this.index = 0;
        this.selected = true;
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubbleBackground = new GradientDrawable();
        bubbleBackground.setColor(0xFFFFFFFF);
        // Corner radius of 4 dp, for example 8 px on a density-2 screen.
        int rad = dpToPx(context, 4);
        bubbleBackground.setCornerRadius(rad);
        // The stroke is 3 raw pixels, not dp, in the same translucent black that ArrowView uses
        // for its edges.
        bubbleBackground.setStroke(3, Color.parseColor("#22000000"));
        bubble.setBackground(bubbleBackground);

        bubble.setId(R.id.bubleid);
        int pad = dpToPx(context, 4);
        bubble.setGravity(Gravity.CENTER_HORIZONTAL);
        bubble.setPadding(pad, pad, pad, pad);

        container.addView(bubble, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        arrow = new ArrowView(context);
        RelativeLayout.LayoutParams realLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The -3 top margin matches the 3-pixel stroke, so the arrow overlaps the bubble's bottom
        // border instead of sitting below it.
        realLayoutParams.setMargins(0, -3, 0, 0);
        realLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(arrow, realLayoutParams);

        contentRow = new LinearLayout(context);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setGravity(Gravity.CENTER);
        // Keeps the bubble at least 45 dp tall, even with a single short line of text.
        contentRow.setMinimumHeight(dpToPx(context, 45));
        RelativeLayout.LayoutParams realLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        realLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        bubble.addView(contentRow, realLayoutParams2);

        textColumn = new LinearLayout(context);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams realLayoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        realLayoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentRow.addView(textColumn, realLayoutParams3);

        icon = new ImageView(context);
        icon.setImageResource(R.drawable.arrow_right);
        // The arrow icon starts hidden, and nothing in this class shows it.
        icon.setVisibility(View.GONE);
        contentRow.addView(icon);

        // Both text lines are capped at 230 dp wide, so long text wraps onto more lines instead of
        // widening the bubble.
        int maxTextWidth = dpToPx(context, 230);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setMaxWidth(maxTextWidth);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams realLayoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        realLayoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
        textColumn.addView(titleView, realLayoutParams4);

        kmView = new TextView(context);
        kmView.setTextColor(0xFF666666);
        kmView.setTypeface(Typeface.SANS_SERIF);
        kmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        kmView.setMaxWidth(maxTextWidth);
        kmView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textColumn.addView(kmView, layoutParams5);
    }

    public final void show() {
        // Scales from 0 to 1 about the bottom centre (pivot 0.5, 1.0 of its own size), so the
        // label grows out of the arrow tip, and the overshoot briefly takes it past full size.
        Animation scale = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        scale.setInterpolator(new OvershootInterpolator(1.2f));
        scale.setDuration(250);
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(200);
        // false gives each animation its own interpolator, so only the scale overshoots.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(fadeInAnimation);
        startAnimation(animationSet);
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the distance line when its text is empty, so it takes no space: setKm("") collapses
     * it, while setKm("1.2 km") shows it.
     */
    public void setKm(CharSequence km) {
        kmView.setText(km);

        kmView.setVisibility(kmView.getText() != null && 
            kmView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets only the title text; the km line's visibility is then recomputed from its current text,
     * so it stays as setKm left it.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);

        kmView.setVisibility(kmView.getText() != null && 
            kmView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The int cast rounds down: 10 dp at density 1.5 gives 15 px, and 1 dp at 1.5 gives 1 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // Small triangle drawn under the bubble, pointing at the map position.
    public static final class ArrowView extends View {
        public Path arrowPath;
        public Paint paint;

        public ArrowView(Context context) {
            super(context);

            paint = new Paint();

            // Triangle from (0,0) to (20dp,0) to its tip at (10dp,10dp), built once and redrawn on
            // each onDraw.
            arrowPath = new Path();
            arrowPath.lineTo(dpToPx(context, 20), 0.0f);
            arrowPath.lineTo(dpToPx(context, 10), dpToPx(context, 10));
            arrowPath.close();
        }

        @Override
        public final void onDraw(Canvas canvas) {
            // Fills the triangle white to match the bubble, then strokes only the two slanted
            // edges in the border colour, leaving the top edge open against the bubble.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            paint.setAntiAlias(true);
            canvas.drawPath(arrowPath, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.parseColor("#22000000"));
            // Both edge lines start 1 dp below the top and meet at the tip.
            canvas.drawLine(0, dpToPx(getContext(), 1), dpToPx(getContext(), 10), dpToPx(getContext(), 10), paint);
            canvas.drawLine(dpToPx(getContext(), 10), dpToPx(getContext(), 10), dpToPx(getContext(), 20), dpToPx(getContext(), 1), paint);

            super.onDraw(canvas);
        }

        @Override
        public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Fixed at 20 x 10 dp, the triangle's bounding box, whatever the measure specs say.
            setMeasuredDimension(dpToPx(getContext(), 20),dpToPx(getContext(), 10));
        }
    }

    /**
     * Changes only the fill colour; the stroke keeps its colour.
     */
    public void setBg(int color) {
        bubbleBackground.setColor(color);
    }
}
