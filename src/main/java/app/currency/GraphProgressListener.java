/*
 * Handles a failed Volley request for the chart screen by hiding the progressBarGraph spinner; the
 * error itself is not examined.
 */
package app.currency;

import android.view.View;
import android.widget.ProgressBar;

import com.dordafen.currencyconverter.GraphActivity;
import com.dordafen.travel.amsterdam.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class GraphProgressListener implements Response.ErrorListener
{
    public final GraphActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        hideProgress();
    }

    /**
     * The bar is looked up on each call, so the activity's layout must contain it.
     */
    public final void hideProgress()
    {
        ((ProgressBar)activity.findViewById(R.id.progressBarGraph)).setVisibility(View.GONE);
    }

    public GraphProgressListener(GraphActivity activity)
    {
        this.activity = activity;
    }
}
