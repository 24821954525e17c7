/*
 * Holds the app's shared state in static fields and a lazily created singleton, and turns raw
 * metro JSON into data for drawing and search. processMetroData reads metroData, shifts station
 * coordinates by a fixed padding, lays out station labels through layoutLabels, builds tap hotspot
 * rectangles, groups stations under their lines, sorts each line's stations and stores the result
 * as "jlines". layoutLabels and processMetroData share the instance fields hotspotRect, textPaint,
 * cursorY and lineHeight, so each English label is laid out right after its main label. prefs,
 * metroData and defaultLang must be assigned before the methods that read them run.
 */
package com.dordafen.metro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppState {
	public static AppState instance;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static	AppState 		getInstance( ) { if (instance == null) instance = new AppState(); return instance; }

	public static	int		 		selectedIndex = -1;
	public	static	ArrayList<Route> items = new ArrayList<>();
	public static 	JSONObject 		favorites = new JSONObject();
	public  static  JSONObject 		fromStation = new JSONObject();
	public  static  JSONObject 		toStation = new JSONObject();

	/**
	 * Scratch rectangle shared with layoutLabels, which replaces it with the box around its label
	 * lines; processMetroData reads and flattens it after each call.
	 */
	public 			Rect 			hotspotRect = new Rect();
	public 			TextPaint 		textPaint = new TextPaint();

	/**
	 * Vertical position just below the last laid out label line; a sub label starts from it.
	 */
	public			int 					cursorY;
	/**
	 * Line step of the last laid out line (1.5 times the height of "M"); the first line of a
	 * rotated sub label uses the previous call's value as its y offset.
	 */
	public			int 					lineHeight;
	public			String 					language;

	public static	SharedPreferences prefs;
	public static	SharedPreferences.Editor prefsEditor;
	public static	Context 		context;
	public static	double 			centerLat;
	public static	double 			centerLon;
	public static	String 			defaultLang;
	public static	String 			sharedText;
	public static	JSONObject 		configJson;
	public static	JSONObject 		metroData;
	public static	JSONArray		lineArray;
	public static	String 			fromStationId = "";
	public static	String 			toStationId = "";
	/**
	 * Multiplies the base label font sizes of 16 and 14 in layoutLabels.
	 */
	public static	float 			textScale = 0.99f;

	public static		Location userLocation;
	public static 		Location lastLocation;

	/**
	 * Map size plus padding, 200 wide and 100 tall, matching the 100 and 50 added to station
	 * coordinates, so margins are equal on both sides.
	 */
	public static int canvasWidth, canvasHeight;

	// check network connection
	public boolean isNetworkAvailable(Context context ) {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network at all, not only when it is disconnected.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	public void loadLanguage( ) {
		// An empty saved language falls back to defaultLang.
		String s = prefs.getString("lang", "");
		if (s.length() == 0) s = defaultLang;
		language = s;
	}

	public void loadFavorites( ) {
		try {
			// Favorites are one JSON string under "favs"; on a parse error the previous object
			// stays, and the null check below keeps favorites non-null.
			AppState.favorites = new JSONObject(prefs.getString("favs", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (AppState.favorites == null) AppState.favorites = new JSONObject();
	}

	public void processMetroData() {
		Log.d("app","Processing ...");
		JSONArray jlines = new JSONArray();
		// Maps each numeric line_id to its position in jlines so stations can be appended to their
		// line.
		HashMap<Integer, Integer> lineIndex = new HashMap<>();
		// Any missing key or type mismatch ends the whole pass in the catch, leaving jlines
		// unstored while station objects already edited in place stay changed.
		try {

			// draw area size
			canvasWidth  = AppState.metroData.getJSONObject("metro").getJSONArray("metro").getJSONObject(0).getInt("w")+200;
			canvasHeight = AppState.metroData.getJSONObject("metro").getJSONArray("metro").getJSONObject(0).getInt("h")+100;

			// init lines array
			for (int i=0; i<AppState.metroData.getJSONObject("metro").getJSONObject("lines").names().length( ); i++) {
				String lineId = AppState.metroData.getJSONObject("metro").getJSONObject("lines").names().getString(i);
				JSONObject jo = AppState.metroData.getJSONObject("metro").getJSONObject("lines").getJSONObject(lineId);
				lineIndex.put(jo.getInt("line_id"), i);
				// The line object is the same one held in metroData, so it gains an empty stations
				// array that the station loop fills.
				jo.put("stations", new JSONArray()); // empty station list
				jlines.put(jo);
			}

			Iterator<String> iterator = AppState.metroData.getJSONObject("metro").getJSONObject("stations").keys();
			while (iterator.hasNext()) {
				String stationId = iterator.next();
				JSONObject jo = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(stationId);

				// offset coordinates by the canvas padding
				int x_w = jo.getInt("x_p");
				int y_w = jo.getInt("y_p");
				// A pair is shifted only when both values are nonzero, so unset 0,0 pairs stay 0
				// and later > 0 checks skip them; e.g. x_p 300, y_p 200 becomes 400, 250.
				if (x_w != 0 && y_w != 0) {
					x_w += 100; y_w += 50;
					jo.put("x_p", x_w);
					jo.put("y_p", y_w);
				}
				x_w = jo.getInt("x_z");
				y_w = jo.getInt("y_z");
				if (x_w != 0 && y_w != 0) {
					x_w += 100; y_w += 50;
					jo.put("x_z", x_w);
					jo.put("y_z", y_w);
				}
				x_w = jo.getInt("x_tt");
				y_w = jo.getInt("y_tt");
				if (x_w != 0 && y_w != 0) {
					x_w += 100; y_w += 50;
					jo.put("x_tt", x_w);
					jo.put("y_tt", y_w);
				}
				x_w = jo.getInt("x_t");
				y_w = jo.getInt("y_t");
				if (x_w != 0 && y_w != 0) {
					x_w += 100; y_w += 50;
					jo.put("x_t", x_w);
					jo.put("y_t", y_w);
				}

				// station names
				String name = jo.getString("station_name");
				String nameEn = jo.getString("station_name_en");

				int sx = jo.getInt("x_p");
				int sy = jo.getInt("y_p");

				// Only named stations with a positioned point get labels and hotspots; the others
				// still join their line below.
				if (sx > 0 && sy > 0 && name.length() > 0) {

					JSONArray hotspots = new JSONArray();

					// First hotspot is a 40 by 40 square on the station point; point 400,250
					// flattens to "380 230 420 270".
					hotspotRect.set(sx-20,sy-20,sx+20,sy+20);
					hotspots.put(hotspotRect.flattenToString());

					// common label
					sx = jo.getInt("x_t");
					sy = jo.getInt("y_t");
					if (sx > 0 && sy > 0) {

						// layoutLabels rebuilds hotspotRect as the box around the label lines, so
						// the rect is read only after that call; a value of 1 turns 45 degrees,
						// any other nonzero value -45.
						int rotation = jo.getInt("r");

						// make label rectangles
						jo.put("t", layoutLabels(name, sx, sy, jo.getInt("t_t"), rotation, false));

						// rotate label rect around the label anchor
						if (rotation != 0) {
							Matrix m = new Matrix();
							// Rotating about the label anchor and rounding outward gives the
							// axis-aligned box covering the tilted label.
							m.setRotate(rotation == 1 ? 45 : -45, sx, sy);  // angle, pivot point
							RectF rf = new RectF(hotspotRect);
							m.mapRect(rf);
							rf.roundOut(hotspotRect);
						}
						hotspots.put(hotspotRect.flattenToString());

						// restore x, y
						sx = jo.getInt("x_t");
						sy = jo.getInt("y_t");

						// en label
						jo.put("t2", layoutLabels(jo.getString("station_name_en"), sx, sy, jo.getInt("t_t"), rotation, true));

						// rotate label rect around the label anchor
						if (rotation != 0) {
							Matrix m = new Matrix();
							m.setRotate(rotation == 1 ? 45 : -45, sx, sy);  // angle, pivot point
							RectF rf = new RectF(hotspotRect);
							m.mapRect(rf);
							rf.roundOut(hotspotRect);
						}
						// Third hotspot covers the English label, so hotspots holds three entries,
						// or only one when the label anchor is unset.
						hotspots.put(hotspotRect.flattenToString());
					}
					// end stations processing

					jo.put("hotspots", hotspots);

				}

				// A line_id missing from lines makes get return null, and unboxing it throws,
				// ending the pass.
				jlines.getJSONObject(lineIndex.get(jo.getInt("line_id"))).getJSONArray("stations").put(jo);
			}

			// sort stations
			for (int i = 0; i < jlines.length(); i++) {

				JSONObject line = jlines.getJSONObject(i);
				JSONArray stations = jlines.getJSONObject(i).getJSONArray("stations");
				ArrayList<JSONObject> sortedStations = new ArrayList<>();
				for (int j = 0; j < stations.length(); j++) sortedStations.add(stations.getJSONObject(j));
				// Stations are copied into a list to sort them, since JSONArray has no sort.
				Collections.sort(sortedStations, new SortingComparator());

				// convert back to JSONArray
				JSONArray sortedJsonArray = new JSONArray(sortedStations);
				// jlines holds the same objects as metroData's lines, so those line objects also
				// get the sorted array.
				line.put("stations", sortedJsonArray);
			}

			// replace station lines array
			metroData.put("jlines", jlines);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("app","processing done");

	}

	/**
	 * Returns a JSONArray unchanged; otherwise collects the object's values in key order, stopping
	 * at the first value that is not an object and keeping those before it.
	 */
	public JSONArray asJsonArray(Object jobject) {
		if (jobject instanceof JSONArray) return (JSONArray) jobject;
		// Assuming `jobject` is a JSONObject instance
		JSONArray result = new JSONArray();
		try {
			Iterator<String> keys = ((JSONObject) jobject).keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(((JSONObject) jobject).getJSONObject(key));
			}
		} catch (JSONException e) { e.printStackTrace(); }
		return result;
	}

	public void applyLineBadge(String lineId, TextView mark ) {
		try {
			JSONObject line = AppState.metroData.getJSONObject("metro").getJSONObject("lines").getJSONObject(lineId);
			// mutate() gives this view its own drawable, so recoloring does not affect other views
			// sharing the same background.
			GradientDrawable badgeBackground = (GradientDrawable)mark.getBackground().mutate();
			String markText = line.getString("line_mark");
			// An empty mark is shown as two spaces.
			mark.setText(markText == null || markText.length()==0 ? "  " : markText );
			// Colors are stored without the leading '#', e.g. "FF0000" becomes "#FF0000".
			badgeBackground.setColor(Color.parseColor("#" + line.getString("line_color")));
			mark.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits a label at '|' into lines and returns one JSON object per line with text, width, step
	 * height, angle, font size and draw position. Main labels start at y; sub labels start at
	 * cursorY left by the previous call. Each call leaves cursorY one step below its last line and
	 * hotspotRect as the union of its unrotated line boxes.
	 */
	public JSONArray layoutLabels(String name, int x, int y, int alignment, int rotation, boolean sub ) {

		String[] ln = name.split("\\|" );
		float sz = sub ? 14f * textScale : 16f * textScale;
		textPaint.setTextSize(sz);

		// restore cursor
		double cursor = y;
		if (sub) cursor = cursorY;

		JSONArray ja = new JSONArray();
		// Cleared so the first line creates the box and later lines grow it.
		hotspotRect = null;
		// only the first line of a sub label continues from the stored cursor
		boolean first = sub;
		try {
			Rect r = new Rect();
			for (String l : ln) {
				JSONObject jo = new JSONObject();
				jo.put("sub", sub );
				textPaint.getTextBounds("M",0,1,r);
				// The step uses "M" rather than the line's own text, so every line of one size
				// gets the same spacing.
				double s = r.height()*1.5;
				textPaint.getTextBounds(l,0,l.length(),r);

				// Example: alignment 2, x 400 and a 60 wide line give nx 370 for the hotspot box.
				int nx = x;
				// test alignment (1: anchor at right edge, 2: centered)
				if (alignment == 1)
					nx = x - r.width();
				else if (alignment == 2)
					nx = x - r.width()/2;

				// iterative expand rect
				if (hotspotRect != null) {
					Rect lineRect = new Rect(r);
					// Each box is placed with its top half a step above the cursor.
					lineRect.offsetTo(nx, (int) (cursor - s / 2));
					hotspotRect.union(lineRect);
				}
				else {
					hotspotRect = new Rect(r);
					hotspotRect.offsetTo(nx, (int) (cursor - s / 2));
				}

				// test direction
				int dx, dy, da;
				// Rotated lines get offsets relative to the anchor, dx 0 and dy lineHeight for the
				// first sub line, else 0; unrotated lines get absolute positions, the first sub
				// line at cursorY and the rest at y.
				if (rotation != 0) {
					da = (rotation==1?1:-1) * 45;
					dx = 0;
					dy = first ? lineHeight : 0;
				} else {
					dx = x;
					dy = first ? cursorY : y;
					da = 0;
				}

				// test alignment again
				if (alignment == 1)
					nx = dx - r.width();
				else if (alignment == 2)
					nx = dx - r.width()/2;
				else
					nx = dx;

				// Updated only after dy has used the previous value.
				lineHeight = (int)s;
				jo.put("t", l);
				jo.put("w", r.width());
				jo.put("h", lineHeight);
				jo.put("a", da );
				jo.put("fs",sz);					// size
				jo.put("x", nx);					// x
				// Stored y is the line's middle: dy 250 with height 24 gives 262.
				jo.put("y", dy + lineHeight/2);		// y
				jo.put("tx",x);						// x test
				jo.put("ty",y);						// y test

				// move cursor
				cursor += s;
				// y follows the cursor so the next unrotated line sits one step lower; a start of
				// 250 with step 24 gives 274, then 298.
				y = (int) cursor;

				ja.put(jo);
				// Rotated lines keep the anchor x; their dx is relative to it.
				if (rotation == 0) x = dx;
				first = false;
			}
		} catch (Exception e) {
			// stop at the first line that fails
		}
		// Saved even after a failed line, for the next sub label.
		cursorY = (int) cursor;
		return ja;
	}

	@SuppressLint("DefaultLocale")
	public String formatDistance(double distanceInMeters) {
		double distanceInKilometers = distanceInMeters / 1000.0;
		double distanceInMiles = distanceInKilometers * 0.621371192;

		// Miles apply when the "dist_mi" preference is set; values under 1 get two decimals,
		// others one. Example: 1500 m gives "1.5 km", or 1.5 × 0.621371192 = 0.932 shown as "0.93
		// mi".
		if (prefs.getBoolean("dist_mi", false)) {
			return String.format(distanceInMiles < 1.0 ? "%.2f mi" : "%.1f mi", distanceInMiles);
		} else {
			if (distanceInKilometers < 1.0) {
				return String.format("%.2f km", distanceInKilometers);
			} else {
				return String.format("%.1f km", distanceInKilometers);
			}
		}
	}

	/**
	 * Reloads the language, also updating language, and appends it as a suffix unless it is "ru";
	 * "station_name" with "en" becomes "station_name_en".
	 */
	public String localizeKey(String key) {
		String s = prefs.getString("lang", "");
		if (s.length() == 0) s = defaultLang;
		language = s;
		// no change?
		if (s.equals("ru")) return key;
		// manage station names
		key += "_" + s;
		return key;
	}

	/**
	 * Tries the localized key, then the _en key unless the language is "uk", then the bare key,
	 * moving on whenever the name is empty or missing.
	 */
	public String getLocalizedName(JSONObject jo, String key) {
		String name;
		try {
			name = jo.getString(localizeKey(key));
		} catch (JSONException e) { e.printStackTrace(); name = ""; }

		// if empty try english names
		if (name.length() == 0 && !language.equals("uk")) {
			try {
				name = jo.getString(key + "_en");
			} catch (JSONException e) { e.printStackTrace(); }
		}

		// default to ru
		if (name.length() == 0) {
			try {
				name = jo.getString(key);
			} catch (JSONException e) { e.printStackTrace(); }
		}
		return name;
	}

	// clean name from extra chars
	public String getCleanName(JSONObject jo, String key) { String name; try { name = jo.getString(key); } catch (JSONException e) { e.printStackTrace(); name = ""; } loadLanguage( ); return name.replace("/|","/" ).replace("|"," " ).replaceAll("\\s+"," " );	}
	/**
	 * Same cleanup as getCleanName: "/|" becomes "/", other '|' breaks become spaces and
	 * whitespace runs collapse, so "Old|Town" gives "Old Town"; a missing name gives "".
	 */
	public String getCleanEnglishName(JSONObject jo) { loadLanguage( ); String name; try { name = jo.getString("station_name_en"); if (name.length()<=0) name = ""; } catch (JSONException e) { e.printStackTrace(); name = ""; } return name.replace("/|","/" ).replace("|"," " ).replaceAll("\\s+"," " );	}
}
