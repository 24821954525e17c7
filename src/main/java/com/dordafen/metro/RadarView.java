/*
 * Circular radar view that fills its width with a translucent disc. When an ArFragment is
 * attached, it also draws the fragment's current viewing sector and one white dot for each pin
 * within the range set on the fragment's distance seek bar.
 */
package com.dordafen.metro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;

class RadarView extends View {
    public ArFragment fragment;
    public int size = 150;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void draw(Canvas canvas) {
        super.draw(canvas);
        // The size is taken from the width on every draw; the disc uses only the width, centred at
        // half of it.
        this.size = this.getWidth();
        this.paint.setColor(856591374);
        this.paint.setStyle(Paint.Style.FILL);
        int currentSize = this.size;
        canvas.drawCircle((float)(currentSize / 2), (float)(currentSize / 2), (float)(currentSize / 2), this.paint);
        if (this.fragment != null) {
            this.paint.setColor(-2146530290);
            float diameter = (float)this.size;
            // Canvas angles start at the 3 o'clock position, so subtracting 90 puts an azimuth of
            // 0 at the top.
            float heading = this.fragment.azimuth.floatValue() - 90.0F;
            RectF bounds = new RectF(0.0F, 0.0F, diameter, diameter);
            // Sector of the current viewing direction
            canvas.drawArc(bounds, heading - this.fragment.horizontalViewAngle / 2.0F, this.fragment.horizontalViewAngle, true, this.paint);
            // Pixels per distance unit, with a range of progress × 100. At width 300 and progress
            // 5, the range is 500 and the scale is 150 / 500 = 0.3.
            double maxDist = (double)this.size / 2.0D / (double)(this.fragment.distanceSeekBar.getProgress() * 100);
            this.paint.setColor(Color.WHITE);
            Iterator pinIterator = this.fragment.pins.iterator();

            // Only pins inside the selected range are drawn
            while(pinIterator.hasNext()) {
                StationInfoPanel pin = (StationInfoPanel)pinIterator.next();
                if ((double)pin.distance < (double)(this.fragment.distanceSeekBar.getProgress() * 100)) {
                    // With that scale, a pin at distance 250 and bearing 90 gives an angle of 0
                    // rad, an offset of (75, 0) and a dot at (225, 150).
                    float angle = (float) Math.toRadians(pin.bearing - 90.0F);
                    double cos = Math.cos((double)angle) * (double)pin.distance * maxDist;
                    double sin = Math.sin((double)angle) * (double)pin.distance * maxDist;
                    canvas.drawCircle((float)(this.size / 2) + (float)cos, (float)(this.size / 2) + (float)sin, 2.0F, this.paint);
                }
            }
        }

    }
}
