package app.currency;

import android.view.View;
import android.widget.ProgressBar;

import com.dordafen.currencyconverter.MapActivity;
import com.dordafen.travel.amsterdam.R;

import p2.RequestCallbacks;

/**
 * On a request error the map's progress bar is hidden so the spinner does not stay on screen.
 */
public final class MapProgressListener implements RequestCallbacks.ErrorListener
{
    public final MapActivity activity;

    @Override
    public final void hideProgress()
    {
        ((ProgressBar)activity.findViewById(R.id.progressBarMap)).setVisibility(View.GONE);
    }

    public MapProgressListener(MapActivity activity)
    {
        this.activity = activity;
    }
}
