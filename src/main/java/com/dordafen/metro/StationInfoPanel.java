/*
 * Builds a pop-up panel for a station in code. A rounded bubble holds a title, a subtitle and a
 * distance line. Above it sit From and To buttons, with an optional extra button below them, and a
 * small triangle under everything points down. Callers fill the texts through the setters, which
 * hide the subtitle and distance lines while they are empty. They tint the bubble with setBg,
 * toggle the buttons, and call animateIn to pop the panel open from its bottom centre.
 */
package com.dordafen.metro;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

import org.json.JSONObject;
import org.mapsforge.core.model.LatLong;

public final class StationInfoPanel extends RelativeLayout {
    /**
     * A drawn triangle placed below contentLayout inside outerLayout.
     */
    public ArrowView arrowView;

    /**
     * Kept so that setBg can recolour the bubble later without building a new drawable.
     */
    public GradientDrawable bubbleBackground;

    public LinearLayout bubbleLayout;

    public FrameLayout.LayoutParams bubbleParams;

    public LinearLayout buttonsLayout;

    public LinearLayout contentLayout;

    public JSONObject data;

    /**
     * Starts GONE with empty text and sits under the From and To row.
     */
    public Button extraButton;

    public Button fromButton;

    /**
     * Sits to the right of textLayout in the horizontal rowLayout.
     */
    public ImageView arrowImage;

    public LatLong latLong;

    public Location location;

    /**
     * The distance line; setKm and setTitle hide it while its text is empty.
     */
    public TextView kmView;

    public LinearLayout outerLayout;

    public LinearLayout rowLayout;

    /**
     * Shown only while it has text, as kept by setSubtitle and setTitle.
     */
    public TextView subtitleView;

    public LinearLayout textLayout;

    public Button toButton;

    public TextView titleView;

    public float bearing;

    public float distance;

    /**
     * The tree is built from the top down. outerLayout holds contentLayout and the arrow,
     * contentLayout holds buttonsLayout and bubbleLayout, and bubbleLayout holds rowLayout with
     * the text column and the arrow image.
     */
    public StationInfoPanel(final Context context) {
        super(context);
        (this.outerLayout = new LinearLayout(context)).setGravity(Gravity.CENTER_HORIZONTAL);
        this.outerLayout.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT: the panel sizes itself to its content.
        final RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(this.outerLayout, outerParams);
        (this.contentLayout = new LinearLayout(context)).setGravity(Gravity.CENTER);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.outerLayout.addView(this.contentLayout, contentParams);
        (this.bubbleLayout = new LinearLayout(context)).setOrientation(LinearLayout.VERTICAL);
        (this.bubbleBackground = new GradientDrawable()).setColor(-352321537);
        this.bubbleBackground.setCornerRadius(dpToPx(context, 11));
        this.bubbleLayout.setBackground(this.bubbleBackground);
        this.bubbleLayout.setId(R.id.bubleid);
        // The 10 dp side padding and 4 dp top and bottom padding keep the text clear of the
        // rounded corners.
        final int paddingV = dpToPx(context, 4);
        final int paddingH = dpToPx(context, 10);
        this.bubbleLayout.setGravity(Gravity.CENTER);
        this.bubbleLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
        // The 45 dp minimum height still holds when the subtitle and distance lines are GONE and
        // only the title is left.
        this.bubbleLayout.setMinimumHeight(dpToPx(context, 45));
        // Created here but used only at the later addView that puts the bubble after the buttons.
        final RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.arrowView = new ArrowView(context);
        final RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after contentLayout, so in the vertical outerLayout the triangle sits below the
        // bubble, with its flat top edge against the bubble's bottom.
        this.outerLayout.addView(this.arrowView, arrowParams);
        (this.rowLayout = new LinearLayout(context)).setGravity(Gravity.CENTER);
        this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        final RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.bubbleLayout.addView(this.rowLayout, rowParams);
        (this.textLayout = new LinearLayout(context)).setGravity(Gravity.CENTER);
        this.textLayout.setOrientation(LinearLayout.VERTICAL);
        final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.rowLayout.addView(this.textLayout, textParams);
        (this.arrowImage = new ImageView(context)).setImageResource(R.drawable.arrow_right);
        // GONE: the arrow image takes no space until it is made visible.
        this.arrowImage.setVisibility(View.GONE);
        this.rowLayout.addView(this.arrowImage);
        // One 230 dp cap is shared by the title, subtitle and distance, so long text wraps instead
        // of widening the bubble. The title's 160 dp minimum keeps the bubble from getting narrow
        // for short names.
        final int maxTextWidth = dpToPx(context, 230);
        (this.titleView = new TextView(context)).setTextColor(Color.BLACK);
        // In sp units the text follows the user's font scale.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.titleView.setMaxWidth(maxTextWidth);
        this.titleView.setMinimumWidth(dpToPx(context, 160));
        this.titleView.setGravity(Gravity.CENTER);
        final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.textLayout.addView(this.titleView, titleParams);
        (this.subtitleView = new TextView(context)).setTextColor(-8947849);
        this.subtitleView.setTypeface(Typeface.SANS_SERIF);
        this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.subtitleView.setMaxWidth(maxTextWidth);
        this.subtitleView.setGravity(Gravity.CENTER);
        this.subtitleView.setTextColor(this.getResources().getColor(android.R.color.darker_gray));
        final LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.textLayout.addView(this.subtitleView, subtitleParams);
        (this.kmView = new TextView(context)).setTextColor(-8947849);
        this.kmView.setTypeface(Typeface.SANS_SERIF);
        this.kmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        this.kmView.setMaxWidth(maxTextWidth);
        this.kmView.setGravity(Gravity.CENTER);
        this.kmView.setTextColor(this.getResources().getColor(android.R.color.darker_gray));
        final LinearLayout.LayoutParams kmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.textLayout.addView(this.kmView, kmParams);
        (this.buttonsLayout = new LinearLayout(context)).setOrientation(LinearLayout.VERTICAL);
        final RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.contentLayout.addView(this.buttonsLayout, buttonsParams);
        // buttonsLayout went into contentLayout first, so the buttons sit above the bubble, and
        // hiding them lets the bubble move up into their place.
        this.contentLayout.addView(this.bubbleLayout, bubbleParams);
        final LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        final RelativeLayout.LayoutParams buttonRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonRowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.buttonsLayout.addView(buttonRow, buttonRowParams);
        (this.fromButton = new Button(context)).setText("From");
        // Clearing the transformation method turns off the theme's all-caps text, so the labels
        // show as written.
        this.fromButton.setTransformationMethod(null);
        this.fromButton.setTypeface(null, Typeface.NORMAL);
        this.fromButton.setPadding(0, 0, 0, 0);
        this.fromButton.setBackgroundResource(R.drawable.button_semi_bg);
        this.fromButton.setTextColor(Color.parseColor("#FFFFFF"));
        // The buttons are 36 dp tall. The 1 dp right margin here and the 1 dp left margin on
        // toButton leave a 2 dp gap between the two buttons.
        final LinearLayout.LayoutParams fromParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 36));
        fromParams.setMargins(0, 0, dpToPx(context, 1), dpToPx(context, 2));
        buttonRow.addView(this.fromButton, fromParams);
        (this.toButton = new Button(context)).setText("To");
        this.toButton.setTransformationMethod(null);
        this.toButton.setTypeface(null, Typeface.NORMAL);
        this.toButton.setPadding(0, 0, 0, 0);
        this.toButton.setBackgroundResource(R.drawable.button_semi_bg);
        this.toButton.setTextColor(Color.parseColor("#FFFFFF"));
        final LinearLayout.LayoutParams toParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 36));
        toParams.setMargins(dpToPx(context, 1), 0, 0, dpToPx(context, 2));
        buttonRow.addView(this.toButton, toParams);
        (this.extraButton = new Button(context)).setText("");
        this.extraButton.setTransformationMethod(null);
        this.extraButton.setTypeface(null, Typeface.NORMAL);
        this.extraButton.setPadding(0, 0, 0, 0);
        this.extraButton.setVisibility(View.GONE);
        this.extraButton.setBackgroundResource(R.drawable.button_semi_bg);
        this.extraButton.setTextColor(Color.parseColor("#FFFFFF"));
        final LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 36));
        extraParams.setMargins(0, 0, 0, dpToPx(context, 3));
        // Added to buttonsLayout after buttonRow, so it appears below From and To, with a 3 dp
        // margin above the bubble.
        this.buttonsLayout.addView(this.extraButton, extraParams);
    }

    /**
     * The cast truncates: 11 dp at density 2.75 is 30.25 px, which becomes
     * 30.
     */
    public static int dpToPx(final Context context, final int dp) {
        // Small sizes can truncate to 0 on low-density screens: the 1 dp button margins become 0
        // px at density 0.75.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public final void animateIn() {
        // Both pivots are RELATIVE_TO_SELF. At (0.5, 1.0) the panel grows from its bottom
        // center, where the arrow tip is.
        final Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        // A tension of 1.2 makes the scale pass slightly beyond full size before it settles.
        scaleAnimation.setInterpolator(new OvershootInterpolator(1.2f));
        scaleAnimation.setDuration(250L);
        final Animation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(200L);
        // Passing false keeps each child's own interpolator, so the overshoot applies only to the
        // scale. The 200 ms fade ends 50 ms before the scale does.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(fadeAnimation);
        this.startAnimation(animationSet);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the buttons' space, so the wrap-content panel shrinks and the bubble moves to
     * the top.
     */
    public final void hideButtons() {
        this.buttonsLayout.setVisibility(View.GONE);
    }

    public final void showButtons() {
        this.buttonsLayout.setVisibility(View.VISIBLE);
    }

    public void setBg(final int color) {
        // Changes only the bubble. The arrow keeps its fixed colour, so the two can differ after
        // this call.
        this.bubbleBackground.setColor(color);
    }

    public void setKm(final CharSequence charSequence) {
        this.kmView.setText(charSequence);
        View view;
        int visibility;
        // Null or empty text hides the line: setKm("") makes it GONE, and setKm("1.2 km") shows it
        // again.
        if (this.kmView.getText() != null && this.kmView.getText().length() > 0) {
            view = this.kmView;
            visibility = View.VISIBLE;
        }
        else {
            view = this.kmView;
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
    }

    public void setSubtitle(final CharSequence charSequence) {
        this.subtitleView.setText(charSequence);
        View view;
        int visibility;
        // Same rule as setKm: with no text the line is GONE, so no blank row takes up space.
        if (this.subtitleView.getText() != null && this.subtitleView.getText().length() > 0) {
            view = this.subtitleView;
            visibility = View.VISIBLE;
        }
        else {
            view = this.subtitleView;
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
    }

    /**
     * The title stays visible whatever its text. Only the visibility of the subtitle and distance
     * lines is worked out again from their current text, and that text is not changed.
     */
    public void setTitle(final CharSequence text) {
        this.titleView.setText(text);
        if (this.subtitleView.getText() != null && this.subtitleView.getText().length() > 0) {
            this.subtitleView.setVisibility(View.VISIBLE);
        }
        else {
            this.subtitleView.setVisibility(View.GONE);
        }
        if (this.kmView.getText() != null && this.kmView.getText().length() > 0) {
            this.kmView.setVisibility(View.VISIBLE);
            return;
        }
        this.kmView.setVisibility(View.GONE);
    }

    /**
     * A downward triangle 20 dp wide and 10 dp tall. The path runs from (0, 0) to (20 dp, 0) and
     * on to the tip at (10 dp, 10 dp).
     */
    public static final class ArrowView extends View {
        public Paint paint;
        public Path path;

        public ArrowView(final Context context) {
            super(context);
            this.paint = new Paint();
            (this.path = new Path()).lineTo(dpToPx(context, 20), 0.0f);
            this.path.lineTo(dpToPx(context, 10), dpToPx(context, 10));
            this.path.close();
        }

        @Override
        public final void onDraw(final Canvas canvas) {
            // Style, colour and anti-aliasing are set again on every draw.
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(-352321537);
            this.paint.setAntiAlias(true);
            canvas.drawPath(this.path, this.paint);
            super.onDraw(canvas);
        }

        @Override
        public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // The parent's measure specs are ignored, so the view is always 20 by 10 dp to match
            // the path. At density 2.75 that is 55 by 27 px, with 27.5 truncated.
            this.setMeasuredDimension(dpToPx(this.getContext(), 20), dpToPx(this.getContext(), 10));
        }
    }
}
