/*
 * Draws a circular radar for the AR screen: a faint green disc sized to the view width, and, once
 * arFragment is set, a brighter wedge for the camera's horizontal view angle centred on the
 * bearing. A white dot is added for each selected marker within the seekbar's range, placed in
 * polar form with offsetX as the angle in degrees and offsetY as the distance.
 */
package com.dordafen.travel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class RadarView extends View {
  public Paint paint;
  public int radarSize = 150;

  public ArFragment arFragment;

  public RadarView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  @Override
  public final void draw(Canvas canvas) {
    super.draw(canvas);

    radarSize = getWidth();

    paint.setColor(0x330E8C0E);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(radarSize / 2, radarSize / 2, radarSize / 2, paint);

    if (arFragment != null) {
      paint.setColor(0x800E8C0E);
      canvas.drawArc(new RectF(0, 0, radarSize, radarSize),
        arFragment.bearing.floatValue() - 90 - arFragment.horizontalViewAngle / 2,
        arFragment.horizontalViewAngle, true, paint
      );

      // The range is progress * 100 in offsetY units and is mapped onto the radius. Example: width
      // 300 and progress 5 give range 500 and scale 150 / 500 = 0.3, so a marker at 200 lands 60
      // px from the centre.
      double scale = (radarSize / 2.0) / (arFragment.distanceSeekBar.getProgress() * 100);
      paint.setColor(0xFFFFFFFF);

      for (MapBubbleView marker : arFragment.markers) {
        if (!marker.selected) continue;
        if (marker.offsetY < arFragment.distanceSeekBar.getProgress() * 100) {
          // draw marker
          {
            // Subtracting 90 makes angle 0 point up, since canvas angles start at the right and
            // run clockwise.
            float angle = (float) Math.toRadians(marker.offsetX - 90);
            canvas.drawCircle(radarSize / 2 + (float) (marker.offsetY * Math.cos(angle)  * scale), radarSize / 2 + (float) (marker.offsetY * Math.sin(angle) * scale), 2, paint);
          }
        }
      }
    }
  }
}
