/*
 * Holds one computed route and converts it to and from an org.json object; toJson writes the same
 * keys that fromJson reads. Most keys are required, and only "key" and "n" have defaults. Parsing
 * stops at the first missing or wrongly typed key. Fields set before that point stay filled, and
 * later fields keep their earlier values.
 */
package com.dordafen.metro;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Route
{
    public ArrayList<Integer> diagramCount;
    public ArrayList<String> diagramColor;
    public int diagramTotal;
    /**
     * Stored under the key "km".
     */
    public double distanceKm;
    public JSONObject from;
    public String key;
    public String price;
    /**
     * Like routeSet below, this is a raw HashSet, so duplicate strings collapse and the input
     * order is lost. A trip through toJson can therefore write the labels in a different order.
     */
    public HashSet rawRouteLabels;
    public HashSet routeSet;
    public ArrayList<String> path;
    /**
     * Stored under the JSON key "route", not a key that matches the field name.
     */
    public ArrayList<JSONObject> routeSteps;
    /**
     * Stored under the key "routetime".
     */
    public int routeTime;
    public String time;
    public JSONObject to;
    public int transfers;
    public ArrayList<String> rawRoute;
    public long version;

    public Route() {
    }

    public final void fromJson(JSONObject rawRouteJson) {
        try {
            from = rawRouteJson.getJSONObject("from");
            to = rawRouteJson.getJSONObject("to");
            // Each list is replaced with a new one before its array is read, so a second call does
            // not add to the data from the first call.
            rawRoute = new ArrayList<String>();
            JSONArray rawRouteJsonItems = rawRouteJson.getJSONArray("rawRoute");
            // If the "rawRoute" key is missing or is not an array, getJSONArray throws, and the
            // parse ends in the catch below.
            if (rawRouteJsonItems != null) {
                for(int i = 0; i < rawRouteJsonItems.length(); ++i) {
                    String jsonElement = rawRouteJsonItems.getString(i);
                    rawRoute.add(jsonElement);
                }
            }
            rawRouteLabels = new HashSet();
            JSONArray rawRouteJsonLabels = rawRouteJson.getJSONArray("rawRouteLabels");
            if (rawRouteJsonLabels != null) {
                for(int i = 0; i < rawRouteJsonLabels.length(); ++i) {
                    String jsonElement = rawRouteJsonLabels.getString(i);
                    rawRouteLabels.add(jsonElement);
                }
            }
            routeSet = new HashSet();
            JSONArray rawRouteSet = rawRouteJson.getJSONArray("routeSet");
            if (rawRouteSet != null) {
                for(int i = 0; i < rawRouteSet.length(); ++i) {
                    String jsonElement = rawRouteSet.getString(i);
                    routeSet.add(jsonElement);
                }
            }
            path= new ArrayList<>();
            JSONArray rawRoutePath = rawRouteJson.getJSONArray("path");
            if (rawRoutePath != null) {
                for(int i = 0; i < rawRoutePath.length(); ++i) {
                    String jsonElement = rawRoutePath.getString(i);
                    path.add(jsonElement);
                }
            }
            routeSteps = new ArrayList();
            JSONArray rawRouteSteps = rawRouteJson.getJSONArray("route");
            if (rawRouteSteps != null) {
                for(int i = 0; i < rawRouteSteps.length(); ++i) {
                    JSONObject jsonElement = rawRouteSteps.getJSONObject(i);
                    routeSteps.add(jsonElement);
                }
            }
            diagramCount = new ArrayList();
            JSONArray rawRouteJsonDiagrams = rawRouteJson.getJSONArray("diagramCount");
            if (rawRouteJsonDiagrams != null) {
                for(int i = 0; i < rawRouteJsonDiagrams.length(); ++i) {
                    Integer jsonElement = rawRouteJsonDiagrams.getInt(i);
                    diagramCount.add(jsonElement);
                }
            }
            diagramColor = new ArrayList();
            JSONArray rawRouteJsonDiagramColors = rawRouteJson.getJSONArray("diagramColor");
            if (rawRouteJsonDiagramColors != null) {
                for(int i = 0; i < rawRouteJsonDiagramColors.length(); ++i) {
                    String jsonElement = rawRouteJsonDiagramColors.getString(i);
                    diagramColor.add(jsonElement);
                }
            }
            price = rawRouteJson.getString("price");
            routeTime = rawRouteJson.getInt("routetime");
            time = rawRouteJson.getString("time");
            transfers = rawRouteJson.getInt("transfers");
            distanceKm = rawRouteJson.getDouble("km");
            diagramTotal = rawRouteJson.getInt("diagramTotal");
            // Optional: a missing "key" becomes the empty string.
            if (rawRouteJson.has("key")) {
                key = rawRouteJson.getString("key");
            }
            else {
                key = "";
            }
            // Optional: {"n": 4} sets version to 4, and with no "n" the version is 1.
            if (rawRouteJson.has("n")) {
                this.version = rawRouteJson.getLong("n");
            }
            else {
                this.version = 1L;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new object on each call. The from and to JSONObjects are put in as they are held,
     * and each collection is wrapped in a new JSONArray.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("from", this.from);
            json.put("to", this.to);
            json.put("rawRoute", new JSONArray(this.rawRoute));
            json.put("rawRouteLabels", new JSONArray(this.rawRouteLabels));
            json.put("routeSet", new JSONArray(this.routeSet));
            json.put("path", new JSONArray(this.path));
            json.put("route", new JSONArray(this.routeSteps));
            json.put("key", this.key);
            json.put("n", this.version);
            json.put("price", this.price);
            json.put("routetime", this.routeTime);
            json.put("time", this.time);
            json.put("transfers", this.transfers);
            json.put("km", this.distanceKm);
            json.put("diagramCount", new JSONArray(this.diagramCount));
            json.put("diagramColor", new JSONArray(this.diagramColor));
            json.put("diagramTotal", this.diagramTotal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
