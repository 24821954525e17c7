/*
 * Shows a Google map centred on one station, chosen by the "active_station" intent extra. Once
 * MapReadyListener hands over the map, the station's lat and lon are read from AppState.metroData
 * and the camera jumps there at zoom 17. A JSON error only prints the stack trace and leaves the
 * camera where it was. The up arrow returns RESULT_OK with an empty "fav" extra before closing.
 */
package com.dordafen.metro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dordafen.travel.amsterdam.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecondMapActivity extends LocaleActivity {

   public GoogleMap googleMap;

   @Override public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_second_map);
      Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
      if (toolbar != null) {
         setSupportActionBar(toolbar);
      }
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      SupportMapFragment map = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.botmap);
      // The station lookup runs inside the callback so that it uses the map handle supplied by
      // MapReadyListener.
      new MapReadyListener(map, new MapReadyListener.MapReadyCallback() {
         @Override public final void onReady(GoogleMap mapHandle) {
            googleMap = mapHandle;
            final String activeId = getIntent().getStringExtra("active_station");
            try {
               JSONObject metro = AppState.metroData.getJSONObject("metro");
               final JSONObject station = metro.getJSONObject("stations").getJSONObject(activeId);
               double lat = station.getDouble("lat");
               double lon = station.getDouble("lon");
               if (googleMap != null) {
                  // centre the camera on the station
                  googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17.0f));
               }
            }
            catch(JSONException e) {
               e.printStackTrace();
            }
         }
      });
      SchemeUtils.setupActivity(this);
   }

   @Override public final boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         // Leaving by the up arrow always sets RESULT_OK with the "fav" key present, holding an
         // empty string.
         Intent intent = new Intent();
         intent.putExtra("fav", "");
         setResult(RESULT_OK, intent);
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

}
