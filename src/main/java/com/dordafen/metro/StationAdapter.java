/*
 * Feeds station search suggestions to a list: the filter scans every line's stations in
 * metroData's "jlines", and each row shows the cleaned station name in its line's color.
 * performFiltering builds the results and publishResults replaces the adapter's items and records
 * the query. Rows keep a key of position plus query, so a reused row built for the same key is
 * returned without rebinding. "jlines" must already exist, as built by processMetroData.
 */
package com.dordafen.metro;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class StationAdapter extends ArrayAdapter<JSONObject> {

	public static final class ViewHolder { public String position; public TextView nameView; }

	public ViewHolder viewHolder;
	public AppState metroHelper = AppState.getInstance( );
	public int layoutId = R.layout.instant_row;
	/**
	 * Row key suffix; publishResults sets it to the lower-cased query, so row 3 under "dam" gets
	 * key "3dam".
	 */
	public String lastQuery = "<";

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		// make position full string
		String pos = position + lastQuery;

		if (convertView == null) {
			rowView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = rowView.findViewById(R.id.station_name);
			rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
			viewHolder = (ViewHolder) rowView.getTag();
			// A reused row whose key matches is returned as is, skipping the lookups below.
			if ( viewHolder.position.equals( pos ) ) { Log.d("filter","reuse: " + pos ); return rowView; }
		}

		try {
			JSONObject jo =  getItem(position);
			// The key is stored before binding, so a row whose line lookup fails still keeps its
			// name and key.
			viewHolder.position = pos;
			viewHolder.nameView.setText(metroHelper.getCleanName(jo, "station_name"));

			// The station's line_id is used as a string key into metro lines to pick the text
			// color.
			JSONObject line = AppState.metroData.getJSONObject("metro").getJSONObject("lines").getJSONObject(jo.getString("line_id"));
			viewHolder.nameView.setTextColor(Color.parseColor("#" + line.getString("line_color")));
		}
		catch (JSONException e) { e.printStackTrace(); }
		return rowView;
	}

	public Filter stationFilter = new Filter() {

		@Override public CharSequence convertResultToString(Object resultValue) {
			JSONObject jo = (JSONObject) resultValue;
			return metroHelper.getCleanName(jo, "station_name");
		}

		// filtering method
		@Override public FilterResults performFiltering(CharSequence constraint)	{
			Log.d("filter","performFiltering start " + constraint.toString());
			FilterResults filterResults = new FilterResults();
			String text = constraint.toString().toLowerCase( );
			ArrayList<JSONObject> list = new ArrayList<>();
			ArrayList<JSONObject> fullList = new ArrayList<>();
			try {
				for (int i=0; i<AppState.metroData.getJSONArray("jlines").length(); i++) {
					JSONObject lineItem = AppState.metroData.getJSONArray("jlines").getJSONObject(i);
					for (int u=0; u<lineItem.getJSONArray("stations").length(); u++) {
						// Names starting with the text in either language go to list; names
						// containing it, or every named station when the text is empty, go to
						// fullList; "dam" puts "Damrak" in both and "Amsterdam" only in fullList.
						JSONObject station = lineItem.getJSONArray("stations").getJSONObject(u);
						// skip non named
						if (station.getString("station_name").length() > 0) {
							// first add exact match
							if ((text != null) && (text.length() > 0) && (station.getString("station_name").toLowerCase().indexOf(text) == 0 || station.getString("station_name_en").toLowerCase().indexOf(text) == 0))
								list.add(station);

							// next add partial
							if ((text == null) || (text.length() == 0) || station.getString("station_name").toLowerCase().contains(text) || station.getString("station_name_en").toLowerCase().contains(text))
								fullList.add(station);
						}
					}
				}

				// Prefix matches win; fullList is returned only when no name starts with the text.
				if (list.size() > 0) { filterResults.values = list; filterResults.count = list.size(); }
				else { filterResults.values = fullList; filterResults.count = fullList.size(); }

			} catch (JSONException e) {
				e.printStackTrace( );
				// A JSON error yields empty results with count 0.
				return new FilterResults();
			}

			Log.d("filter","performFiltering end " + constraint.toString());
			return filterResults;
		}

		// result output
		@Override public void publishResults(CharSequence constraint, FilterResults filterResults) {
			// Runs on the UI thread and replaces all items with the new results; the row keys
			// take the new query only with them.
			lastQuery = constraint.toString().toLowerCase( ); 	// save current
			// Items are cleared first, so a result with count 0 leaves the adapter empty.
			clear();

			if (filterResults.count > 0)
				for (JSONObject r : (ArrayList<JSONObject>) filterResults.values)
				   add(r);
			Log.d("filter","publishResults end " + constraint.toString());
		}
	};

	public StationAdapter(Context context) { super(context, R.layout.instant_row); }

	@Override public Filter getFilter() { return stationFilter; }
}
