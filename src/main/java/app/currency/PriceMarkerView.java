/*
 * Chart marker that shows the highlighted entry's Y value, formatted by AppSettings.formatAmount,
 * drawn centered above the touched point.
 */
package app.currency;

import android.content.Context;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public final class PriceMarkerView extends MarkerView
{
    public TextView contentText;
    public MPPointF offset;

    public PriceMarkerView(Context context)
    {
        super(context, R.layout.custom_marker_view);
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public final void refreshContent(Entry entry, Highlight highlight)
    {
        // The float Y value widens to double, e.g. 1234.5 shows as "1 234.50".
        contentText.setText(AppSettings.formatAmount(entry.getY()));
        super.refreshContent(entry, highlight);
    }

    @Override
    public final MPPointF getOffset()
    {
        // Computed once: half the width left and the full height up, so the point sits at the
        // marker's bottom center; later size changes are not picked up.
        if (offset == null) {
            offset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return offset;
    }
}
