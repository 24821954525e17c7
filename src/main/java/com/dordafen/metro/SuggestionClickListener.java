/*
 * Responds to a choice from a station field's suggestion list. The item's "station_id" is stored
 * in AppState as the from or the to station, depending on whether the field's tag is "from". A
 * LabelHolder with "setFrom." or "setTo." plus that id is then posted to the default EventBus, and
 * finally "route" is passed to EnumNames.attachListener.
 */
package com.dordafen.metro;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final InstantAutoComplete autoComplete;

    public SuggestionClickListener(final InstantAutoComplete autoComplete) {
        this.autoComplete = autoComplete;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Items in the adapter must be JSONObjects, because anything else fails this cast with
        // ClassCastException.
        final JSONObject jsonObject = (JSONObject)adapterView.getItemAtPosition(position);
        String event;
        if (this.autoComplete.getTag().equals("from")) {
            try {
                // If "station_id" is missing, fromStationId keeps its previous value and the event below
                // still carries that value.
                AppState.fromStationId = jsonObject.getString("station_id");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            // For example, a station_id of "12" gives the event "setFrom.12".
            event = "setFrom." + AppState.fromStationId;
        }
        else {
            try {
                AppState.toStationId = jsonObject.getString("station_id");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            event = "setTo." + AppState.toStationId;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder(event));
        EnumNames.attachListener("route", org.greenrobot.eventbus.EventBus.getDefault());
    }
}
