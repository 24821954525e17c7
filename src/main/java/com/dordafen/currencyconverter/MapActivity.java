/*
 * Shows nearby exchange offices on a map once the location permission is held. onCreate asks the
 * SupportMapFragment for its map, and onMapReady centres it and calls enableMyLocation, which
 * either loads places or starts the permission flow. A grant comes back through
 * onRequestPermissionsResult into enableMyLocation, while a refusal sets permissionDenied for
 * onResumeFragments. The map field is set only in onMapReady, so enableMyLocation, loadPlaces and
 * showPlaces depend on that having run first.
 */
package com.dordafen.currencyconverter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.Volley;
import com.dordafen.travel.InflatedJsonRequest;
import com.dordafen.travel.MyApplication;
import com.dordafen.travel.amsterdam.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.currency.LocaleActivity;
import app.currency.LocationRationaleFragment;
import app.currency.MapDownloadListener;
import app.currency.MapProgressListener;
import app.currency.PermissionRationaleDialog;

/**
 * Exchange offices near the user. Needs the location permission: the rationale dialog
 * (LocationRationaleFragment) when Android asks for one, the "denied" dialog
 * (PermissionRationaleDialog) after a refusal; both close the screen ("finish"). With the permission
 * it requests BASE_URL/xe/places?lat=..&lng=..&ln=.. (zlib JSON {"results":[{"name", "vicinity",
 * "geometry":{"location":{"lat","lng"}}}, ...]}); MapDownloadListener hands the results to
 * showPlaces(), which puts them on the map as markers; a failed request hides the progress bar.
 */
public class MapActivity extends LocaleActivity implements OnMapReadyCallback {
    /**
     * Passed to requestPermissions and to the rationale dialog, and checked in
     * onRequestPermissionsResult so that other requests are ignored.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    public GoogleMap map;
    /**
     * Set by a refused request and cleared by onResumeFragments, which shows the dialog once.
     */
    public boolean permissionDenied = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_map);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Zoom 14 on center(), which is the last known fix or the configured city centre;
        // loadPlaces later asks for places around the same point.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center(), 14));
        enableMyLocation();
    }

    /** The user's last fix, or the city centre from the config while there is none. */
    public LatLng center() {
        Location location = MyApplication.lastLocation;
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        // optDouble gives NaN for a key missing from the config.
        return new LatLng(MyApplication.config.optDouble("LOCATION_LAT"), MyApplication.config.optDouble("LOCATION_LON"));
    }

    public void enableMyLocation() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Only with the permission granted is the location dot turned on and the places request
        // sent; nothing is fetched without it.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            loadPlaces();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            LocationRationaleFragment dialog = new LocationRationaleFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", LOCATION_PERMISSION_REQUEST_CODE);
            arguments.putBoolean("finish", true);
            dialog.setArguments(arguments);
            dialog.show(getSupportFragmentManager(), "dialog");
        } else {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again"; in both cases the system prompt is requested and its answer
            // arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { permission }, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
        } else {
            // shown once the activity's fragments can take a dialog again
            permissionDenied = true;
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (permissionDenied) {
            // Cleared before the dialog is shown, so a later resume does not show a second one.
            permissionDenied = false;
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            Bundle arguments = new Bundle();
            arguments.putBoolean("finish", true);
            dialog.setArguments(arguments);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    public void loadPlaces() {
        LatLng position = center();
        String url = MyApplication.config.optString("BASE_URL") + "/xe/places?lat=" + position.latitude
            + "&lng=" + position.longitude + "&ln=" + currentLang;
        // Builds a new Volley queue on each call. The point comes from center(), and currentLang
        // is inherited from LocaleActivity.
        Volley.newRequestQueue(this).add(
            new InflatedJsonRequest(url, new MapDownloadListener(this), new MapProgressListener(this)));
    }

    public void showPlaces(JSONArray results) throws JSONException {
        findViewById(R.id.progressBarMap).setVisibility(View.GONE);
        // Earlier markers are cleared first, so the map shows only these results. A result lacking
        // geometry, lat, lng or name throws JSONException, which stops the loop and keeps the
        // markers added so far; a missing vicinity gives an empty snippet.
        map.clear();
        for (int i = 0; i < results.length(); i++) {
            JSONObject place = results.getJSONObject(i);
            JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
            map.addMarker(new MarkerOptions()
                .position(new LatLng(location.getDouble("lat"), location.getDouble("lng")))
                .title(place.getString("name"))
                .snippet(place.optString("vicinity")));
        }
    }
}
