/*
 * Draws one row of a route diagram: a vertical line segment in the line color, a ring marking the
 * stop, and beside them the title with optional extra text and subtitle. Callers set the public
 * fields, and the view renders from them on every draw, sizing everything in dp and sp from the
 * display metrics. lineStyle picks which part of the height the line covers and whether a ring is
 * drawn.
 */
package com.dordafen.metro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dordafen.travel.amsterdam.R;

public class RouteView extends View {
    /**
     * 0 draws no line or ring. 2 runs the line from the top to the middle, 3 from the middle to
     * the bottom, and 4 and 5 over the full height, with 5 also drawing no ring. Any other value
     * gives a zero-length line at the middle.
     */
    public int lineStyle = 4;
    public String title = "";
    public String subtitle = "";
    /**
     * Hex color without the leading '#'.
     */
    public String colorHex = "AAAAAA";
    public String extraText = "";
    /**
     * Empty means a solid line; otherwise the line shades from this color into colorHex.
     */
    public String gradientColorHex = "";

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public TextPaint textPaint = new TextPaint();

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RouteView(Context context, int lineStyle, String title, String subtitle, String colorHex)
    {
        super(context);
        this.lineStyle = lineStyle;
        this.title = title;
        this.subtitle = subtitle;
        this.colorHex = colorHex;
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        int leftOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        float bigRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        float smallRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        float h = getHeight();

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        float addressSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        boolean hasAddress = (subtitle.length() > 0);

        try
        {
            int color = Color.parseColor("#" + colorHex);

            paint.setColor(color);

            // bigRadius is cast to int before it is halved. Example at density 2.0: bigRadius 40px
            // and leftOffset 8px give centerX = 20 + 8 = 28, and startTextX below is 28 + 4 + 20 =
            // 52.
            int centerX = (int)bigRadius/2 + leftOffset;
            int endY = (int) (h / 2.0);
            int startY = (int) (h / 2.0);

            if (lineStyle == 2 || lineStyle == 4 || lineStyle == 5)
                startY = 0;
            if (lineStyle == 3 || lineStyle == 4 || lineStyle == 5)
                endY = (int) h;
            if (lineStyle != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);

                if (gradientColorHex.length() > 0) {
                    int gradColor = Color.parseColor("#" + gradientColorHex);
                    // The gradient runs from y = 0 to the segment's length, going from gradColor
                    // to color, and then mirrors back and forth past that length.
                    Shader gradient = new LinearGradient(0.0f, 0.0f, 0, endY - startY, gradColor, color, Shader.TileMode.MIRROR);
                    paint.setShader(gradient);
                }
                canvas.drawLine(centerX, startY, centerX, endY, paint);
                paint.setShader(null);
                // From here on, startY is the vertical middle, used as the ring center when there
                // is no title.
                startY = (int) (h / 2.0);
                paint.setStyle(Paint.Style.FILL);

                // Without a title the ring sits at the middle; with a title it is drawn further
                // down, centered on the title text.
                if (lineStyle != 5 && title.length() == 0) {
                    canvas.drawCircle(centerX, startY, bigRadius/2, paint);
                    canvas.drawCircle(centerX, startY, bigRadius/2, paint);

                    // A smaller disc in the background color drawn over the filled circle leaves a
                    // ring.
                    paint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.slideDownBG));
                    canvas.drawCircle(centerX, startY, smallRadius/2, paint);
                    canvas.drawCircle(centerX, startY, smallRadius/2, paint);
                }
            }

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setSubpixelText(true);
            textPaint.setTextSize(textSize);

            Rect titleBounds = new Rect();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(title, 0, title.length(), titleBounds);
            int titleHeight = titleBounds.top*-1 + titleBounds.bottom;
            int extraSpaceY = titleHeight;

            if (hasAddress)
            {
                Rect subtitleBounds = new Rect();
                textPaint.setTextSize(addressSize);
                textPaint.getTextBounds(subtitle, 0, subtitle.length(), subtitleBounds);
                // With a subtitle, the text block is the title height plus a gap of leftOffset/2
                // plus the subtitle height.
                extraSpaceY = leftOffset/2 + titleHeight + subtitleBounds.top*-1 + subtitleBounds.bottom;
            }

            // Centers the text block on the middle, then moves down to the title baseline.
            // Example: height 100, title height 30 and no subtitle give y = 50 - 15 + 30 = 65.
            int y = startY - extraSpaceY / 2;
            y += titleHeight;

            int startTextX = centerX + (int) (leftOffset/2 + bigRadius/2);

            textPaint.setColor(color);
            if (extraText.length() > 0)
            {
                // When extra text is present, the title switches to the dark primary color and the
                // extra text keeps the line color.
                textPaint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
            textPaint.setTextSize(textSize);
            canvas.drawText(title, startTextX, y, textPaint);

            paint.setStyle(Paint.Style.FILL);

            if (lineStyle != 5 && lineStyle != 0 && title.length() > 0)
            {
                // The ring's center is the visual middle of the title: the baseline plus the
                // average of ascent and descent.
                canvas.drawCircle((int)bigRadius/2 + leftOffset, y + (textPaint.descent() + textPaint.ascent()) / 2.0f, bigRadius/2, paint);
                paint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.slideDownBG));
                canvas.drawCircle((int)bigRadius/2 + leftOffset, y + (textPaint.descent() + textPaint.ascent()) / 2.0f, smallRadius/2, paint);
            }

            textPaint.setColor(color);
            if (extraText.length() > 0)
            {
                textPaint.setColor(color );
                textPaint.setTextSize(textSize);
                // Placed after the title's measured width plus a gap of one line width.
                canvas.drawText(extraText, startTextX + titleBounds.width() + lineWidth, y, textPaint);
            }

            if (hasAddress)
            {
                int addressOffset = leftOffset/2;
                // The subtitle baseline sits one title height plus the leftOffset/2 gap below the
                // title baseline, and it is drawn in the line color.
                int addressY = titleHeight + addressOffset + y;
                textPaint.setTextSize(addressSize);
                canvas.drawText(subtitle, startTextX, addressY, textPaint);
            }
        } catch(Exception e){}
    }
}
