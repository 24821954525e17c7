package app.currency;

import android.content.Context;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

public final class PriceMarkerView extends f3.h_2
{
    public TextView contentText;
    public n3.c_2 offset;

    public PriceMarkerView(Context context)
    {
        super(context);
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public final void a(g3.f_2 entry, i3.b_2 highlight)
    {
        // The marker text uses the same precision and grouping rules as formatAmount.
        contentText.setText(AppSettings.formatAmount(entry.a()));
        super.a(entry, highlight);
    }

    @Override
    public final n3.c_2 getOffset()
    {
        // The offset is computed once from the size at the first call; for a 120×60 view it is
        // (-60, -60), and later size changes are not reflected.
        if (offset == null) {
            offset = new n3.c_2(-(getWidth() / 2), -getHeight());
        }

        return offset;
    }
}
