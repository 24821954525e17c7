// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the library is not
// served): a View that scales its LineData into its bounds and draws each data set as a line; a
// touch (or highlightValue) highlights the nearest entry, refreshes the marker and draws it there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends View {
    private LineData data;
    private MarkerView marker;
    private Highlight highlighted;
    private String noDataText = "No chart data available.";
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.rgb(247, 189, 51));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** The highlighted values, or null when nothing is highlighted. */
    public Highlight[] getHighlighted() {
        return highlighted == null ? null : new Highlight[] { highlighted };
    }

    /** Highlights the entry of the data set closest to x (a set that does not exist clears it). */
    public void highlightValue(float x, int dataSetIndex) {
        LineDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        Entry e = set == null ? null : set.getEntryForXValue(x);
        if (e == null) {
            highlighted = null;
        } else {
            highlighted = new Highlight(e.getX(), e.getY(), dataSetIndex);
            if (marker != null) marker.refreshContent(e, highlighted);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getEntryCount() == 0) return false;
        int action = event.getActionMasked();
        // Only taps and drags highlight here, and always in data set 0; MPAndroidChart's own touch
        // handling also drags and zooms, and picks whichever data set is nearest.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float left = pad(), width = getWidth() - 2 * pad();
            float xMin = data.getXMin(), xRange = data.getXMax() - xMin;
            float x = width <= 0 || xRange == 0 ? xMin : xMin + (event.getX() - left) / width * xRange;
            highlightValue(x, 0);
            return true;
        }
        return action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Only the lines are drawn: no axes, grid, legend, description or entry circles, which
        // MPAndroidChart draws by default.
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
                else path.lineTo(px(e.getX()), py(e.getY()));
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
        if (highlighted != null) {
            float hx = px(highlighted.getX()), hy = py(highlighted.getY());
            linePaint.setColor(Color.rgb(255, 187, 115));
            linePaint.setStrokeWidth(density);
            // Only the vertical highlight line is drawn; MPAndroidChart also draws a horizontal
            // one by default.
            canvas.drawLine(hx, pad(), hx, getHeight() - pad(), linePaint);
            if (marker != null) marker.draw(canvas, hx, hy);
        }
    }

    private float pad() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    private float px(float x) {
        float range = data.getXMax() - data.getXMin();
        float width = getWidth() - 2 * pad();
        return pad() + (range == 0 ? width / 2 : (x - data.getXMin()) / range * width);
    }

    private float py(float y) {
        float range = data.getYMax() - data.getYMin();
        float height = getHeight() - 2 * pad();
        return getHeight() - pad() - (range == 0 ? height / 2 : (y - data.getYMin()) / range * height);
    }
}
