/*
 * Handles a successful Volley response for the chart screen. The response, which must be a
 * JSONObject, is stored as the activity's historyJson, and the chart is redrawn from it. JSON or
 * parse failures raised by updateChart are only printed.
 */
package app.currency;

import android.util.Log;

import com.dordafen.currencyconverter.GraphActivity;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class GraphDownloadListener implements Response.Listener
{
    public final GraphActivity activity;

    @Override
    public final void onResponse(Object obj)
    {
        onDownloadFinished(obj);
    }

    public final void onDownloadFinished(Object obj)
    {
        JSONObject object = (JSONObject)obj;
        Log.d("a", "Download done");
        activity.historyJson = object;
        try {
            activity.updateChart();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public GraphDownloadListener(GraphActivity activity)
    {
        this.activity = activity;
    }
}
