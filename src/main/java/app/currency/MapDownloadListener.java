/*
 * Handles a successful Volley response for the map screen by passing the JSON object's "results"
 * array to the activity's showPlaces. A missing array or a failure inside showPlaces is only
 * printed.
 */
package app.currency;

import android.util.Log;

import com.dordafen.currencyconverter.MapActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

public final class MapDownloadListener implements Response.Listener
{
    public final MapActivity activity;

    @Override
    public final void onResponse(Object obj)
    {
        onDownloadFinished(obj);
    }

    public final void onDownloadFinished(Object obj)
    {
        JSONObject object = (JSONObject)obj;
        Log.d("a", "Download done");

        try {
            JSONArray response = object.getJSONArray("results");
            activity.showPlaces(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MapDownloadListener(MapActivity activity)
    {
        this.activity = activity;
    }
}
