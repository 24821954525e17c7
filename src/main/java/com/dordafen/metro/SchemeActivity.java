/*
 * Shows a zoomable tiled plan of one station, chosen by the "id" intent extra. The station's name
 * and pixel size come from AppState.metroData, falling back to 2000 by 1344 if the JSON lookup
 * fails. That size is applied to the view and its detail level manager before four tile levels
 * from the configured server are added. A ScrollToRunnable is then posted to the view.
 */
package com.dordafen.metro;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.qozix.tileview.TileView;
import com.qozix.tileview.detail.DetailLevelManager;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.widgets.ZoomPanLayout;

import com.dordafen.travel.amsterdam.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchemeActivity extends LocaleActivity {

   public TileView mapView;

   @Override public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_scheme);
      Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
      if (toolbar != null) {
         setSupportActionBar(toolbar);
      }
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      setTitle(R.string.scheme);
      mapView = new TileView(this);
      mapView.setId(R.id.tileview_id);
      FrameLayout content = (FrameLayout)findViewById(R.id.content);
      content.addView(mapView);
      // FIT sets the smallest allowed scale to the one at which the whole scheme fits in the view.
      mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
      // scale limits: minimum 0, maximum 6, then re-apply the current scale
      mapView.setScaleLimits(0.0f, 6.0f);
      mapView.setScale(mapView.getScale());

      // Anchor offsets are fractions of the marker size: -0.5 centres a marker horizontally on its
      // point, and -1.0 puts its bottom edge there.
      float anchorX = -0.5f;
      float anchorY = -1.0f;

      final String id = getIntent().getStringExtra("id");
      int width = 2000;
      int height = 1344;
      try {
         JSONObject metro = AppState.metroData.getJSONObject("metro");
         // A missing station or field throws JSONException, which leaves the title as the scheme
         // string and keeps the default size.
         final JSONObject station = metro.getJSONObject("stations").getJSONObject(id);
         setTitle(SchemeUtils.getStringField(station, "station_name"));
         width = station.getInt("sw");
         height = station.getInt("sh");
      }
      catch(JSONException e) {
         e.printStackTrace();
      }

      // apply the scheme size to the view and its detail level manager
      mapView.setSize(width, height);
      mapView.requestLayout();
      DetailLevelManager detailLevelManager = mapView.getDetailLevelManager();
      detailLevelManager.setSize(width, height);
      // Throws NullPointerException right away if the view has no coordinate translater after
      // sizing.
      Objects.requireNonNull(mapView.getCoordinateTranslater());

      // Each folder name is the scale times 1000, so 0.5 maps to "500". The two %d placeholders
      // are passed on unfilled.
      // The host is the app config's BASE_URL.
      mapView.addDetailLevel(1.00f, AppState.configJson.optString("BASE_URL") + "/uploads/metro/schemes/"+id+"/1000/%d_%d.jpg");
      mapView.addDetailLevel(0.50f, AppState.configJson.optString("BASE_URL") + "/uploads/metro/schemes/"+id+"/500/%d_%d.jpg");
      mapView.addDetailLevel(0.25f, AppState.configJson.optString("BASE_URL") + "/uploads/metro/schemes/"+id+"/250/%d_%d.jpg");
      mapView.addDetailLevel(0.125f, AppState.configJson.optString("BASE_URL") + "/uploads/metro/schemes/"+id+"/125/%d_%d.jpg");
      mapView.setBitmapProvider(new TileBitmapProvider());
      // Scale 0 is below any positive minimum, so the view opens at the smallest allowed scale,
      // which here is the FIT scale.
      mapView.setScale(0.0f);
      mapView.setShouldRenderWhilePanning(true);
      mapView.setShouldLoopScale(false);
      // marker anchor offsets
      MarkerLayout markerLayout = mapView.getMarkerLayout();
      markerLayout.setAnchors(anchorX, anchorY);
      markerLayout.requestLayout();
      // Posting defers ScrollToRunnable until the view handles its message queue, instead of
      // running it inside onCreate.
      mapView.post(new ScrollToRunnable(this));
   }

   /**
    * The toolbar up arrow closes the activity, and the item is still passed on to the superclass.
    */
   @Override public final boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

}
