/*
 * Handles a failed Volley request for the map screen by hiding the progressBarMap spinner; the
 * error itself is not examined.
 */
package app.currency;

import android.view.View;
import android.widget.ProgressBar;

import com.dordafen.currencyconverter.MapActivity;
import com.dordafen.travel.amsterdam.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class MapProgressListener implements Response.ErrorListener
{
    public final MapActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        hideProgress();
    }

    public final void hideProgress()
    {
        ((ProgressBar)activity.findViewById(R.id.progressBarMap)).setVisibility(View.GONE);
    }

    public MapProgressListener(MapActivity activity)
    {
        this.activity = activity;
    }
}
