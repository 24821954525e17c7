/*
 * Places station pins over a camera preview according to their direction and distance from the
 * user. Location updates go to refreshDistances, which recomputes each pin's bearing and distance,
 * sorts and restacks the pins, then calls updatePins. Orientation updates set an azimuth corrected
 * for magnetic declination and call updatePins directly. updatePins maps each pin's bearing offset
 * from the azimuth onto screen x, using the camera's horizontal view angle, and maps its distance
 * onto height above a baseline. It hides pins beyond the seek bar range. The views, pins and sizes
 * are public fields that this class reads but never creates, and updatePins returns early until
 * the location, camera and pin list exist.
 */
package com.dordafen.metro;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import orientation.OrientationListener;
import orientation.OrientationProvider;

public class ArFragment extends Fragment implements OrientationListener, LocationListener {

   public static final int DEFAULT_VALUE = 0;
   public Context context;
   public FrameLayout frame;
   public FrameLayout markersLayout;
   public FrameLayout overlay;
   public RadarView radarView;
   public TextView statusText;
   public TextView distanceText;
   public SeekBar distanceSeekBar;
   public DisplayMetrics displayMetrics;

   public LinearLayout contentLayout;
   public OrientationProvider orientationProvider;

   public CameraPreview cameraView;
   public LocationManager locationManager;

   /**
    * AppState singleton, used here only to turn metre values into display text for the pins and
    * the range label.
    */
   public AppState distanceFormatter = AppState.getInstance();

   public boolean debugLocation = false;
   public boolean isRegistered = false;

   /**
    * Current heading in degrees, corrected to true north when a location is known, and compared
    * with each pin's bearing in updatePins.
    */
   public Double azimuth = 0.0;

   /**
    * Cleared back to false by ResetFlagRunnable.
    */
   public boolean updatePending = false;

   public int pinOffset;
   /**
    * Subtracted from the content height to give the baseline from which pin heights are measured.
    */
   public int verticalOffset;

   /**
    * Set by TabBarFragment: its one-time view setup has run, the pin size in pixels, and whether
    * the permissions were asked for (PermissionTimeout clears it again after 30 s).
    */
   public boolean uiInitialized = false;
   public int markerWidth;
   public int markerHeight;
   public boolean permissionsRequested = false;

   /**
    * Station panels to position; while this is null, both refreshDistances and updatePins stop
    * early.
    */
   public ArrayList<StationInfoPanel> pins = null;
   public float screenWidth;
   /**
    * Camera field of view in degrees; 0 means it has not been read yet, so updatePins fetches it
    * from the camera once and caches it.
    */
   public float horizontalViewAngle = 0;
   public int[] occupiedColumns = null;
   public int[] occupiedRows = null;

   /**
    * Stops orientation and location updates and detaches the preview; with cameraView null, later
    * updatePins calls return before laying anything out.
    */
   public final void releaseCamera() {
      orientationProvider.stop();
      locationManager.removeUpdates(this);
      frame.removeView(cameraView);
      cameraView = null;
   }

   @Override public final void onStart() {
      super.onStart();
      // subscribe to bus events
      EventBus.getDefault().register(this);
   }

   @Override public final void onStop() {
      super.onStop();
      // unsubscribe from bus events
      EventBus.getDefault().unregister(this);
      isRegistered = false;
   }

   // azimuth update, corrected by the magnetic declination at the user's location
   @Override public final void onOrientationChanged(Double azimuth) {
      this.azimuth = azimuth;
      Location location = AppState.userLocation;
      if(location != null) {
         GeomagneticField geomagneticField = new GeomagneticField(
               (float) location.getLatitude(),
               (float) location.getLongitude(),
               (float) location.getAltitude(),
               System.currentTimeMillis()
         );
         // Declination is the angle from magnetic to true north, so adding it makes the heading
         // comparable with Location.bearingTo; e.g. 359 + 2 = 361, which % 360 wraps to 1.
         this.azimuth += geomagneticField.getDeclination();
         this.azimuth %= 360.0;
      }
      updatePins();
   }

   @Override public final void onLocationChanged(Location location) {
      AppState.userLocation = location;
      refreshDistances();
   }

   @Override public final void onProviderEnabled(String provider) {
   }

   @Override public final void onProviderDisabled(String provider) {
   }

   @Override public final void onStatusChanged(String provider, int status, Bundle extras) {
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(LabelHolder event) {
      // A label ending in ".1" reloads tab 3, but only while the parent is a TabBarFragment
      // already showing that tab.
      if (event.text.endsWith(".1") && getParentFragment() instanceof TabBarFragment
            && ((TabBarFragment) getParentFragment()).currentTab == 3) {
         ((TabBarFragment) getParentFragment()).loadTab(3);
      }
   }

   /**
    * Time of the last pass that laid out pins; calls arriving within 16 ms of it are skipped,
    * capping updates at about 60 per second.
    */
   public long lastUpdateTime = 0;

   public final void updatePins() {
      if (AppState.userLocation == null) {
         return;
      }
      if (cameraView == null || cameraView.camera == null) {
         return;
      }
      // Without orientation support the warning is shown, and pins are still laid out only in
      // debug mode.
      if (!orientationProvider.isSupported()) {
         statusText.setText(com.dordafen.travel.amsterdam.R.string.ar_not_supported);
         statusText.setVisibility(View.VISIBLE);
         if (!debugLocation) {
            return;
         }
      }
      if (pins == null) {
         return;
      }

      final long now = System.currentTimeMillis();
      if (now - lastUpdateTime < 16) {
         return;
      }
      lastUpdateTime = now;

      if (horizontalViewAngle == 0) {
         horizontalViewAngle = cameraView.camera.getParameters().getHorizontalViewAngle();
      }
      // Example: a 1080 px wide screen and a 60 degree view angle give 18 px per degree.
      final float pixelsInDegree = screenWidth / horizontalViewAngle;
      // Baseline y for a pin at zero distance; farther pins sit proportionally higher above it.
      final float verticalStart = contentLayout.getHeight() - verticalOffset;

      if (occupiedColumns == null) {
         occupiedColumns = new int[(int)screenWidth];
      }
      if (occupiedRows == null) {
         occupiedRows = new int[(int)screenWidth];
      }
      Arrays.fill(occupiedColumns, 0);
      Arrays.fill(occupiedRows, 1);

      for (StationInfoPanel pin : pins) {
         // The seek bar counts in steps of 100 m, so progress 20 hides every pin farther than 2000
         // m.
         if (pin.distance > distanceSeekBar.getProgress() * 100) {
            pin.setVisibility(View.GONE);
            continue;
         }
         pin.setVisibility(View.VISIBLE);

         final float leftMargin = screenWidth / 2;

         int x_offset = pin.bubbleLayout.getWidth() / 2;

         // Wraps the bearing offset into -180..180 so that pins to the left get negative values;
         // e.g. bearing 10 with azimuth 350 gives -340, then 20, while bearing 350 with azimuth 10
         // gives 340, then -20.
         float bearingDelta = (float)(pin.bearing - azimuth);
         if (bearingDelta < 0) {
            bearingDelta += 360f;
         }
         if (bearingDelta > 180) {
            bearingDelta -= 360f;
         }

         // With 18 px per degree, a 20 degree offset lands 360 px right of centre, at x 900 on a
         // 1080 px screen; the margin below then subtracts half the bubble width so the bubble is
         // centred there.
         int horizontal = (int)(bearingDelta * pixelsInDegree + leftMargin);   // pixels from the left edge

         // Distance as a share of the range, scaled to verticalStart: with a 2000 m range and a
         // 1000 px baseline, a pin 500 m away rises 250 px, to y 750.
         float y_rel = pin.distance * verticalStart / (distanceSeekBar.getProgress() * 100);
         float vertical = verticalStart - y_rel;

         pin.bubbleParams.setMargins(
               horizontal - x_offset,
               (int)(vertical),
               0,
               0
         );
         pin.setLayoutParams(pin.bubbleParams);
      }

      radarView.invalidate();
   }

   public final void refreshDistances() {
      if (!orientationProvider.isSupported()) {
         statusText.setText(com.dordafen.travel.amsterdam.R.string.ar_not_supported);
         statusText.setVisibility(View.VISIBLE);
         if (!debugLocation) {
            return;
         }
      }
      Location currentLocation = AppState.userLocation;
      if(currentLocation == null) {
         statusText.setVisibility(View.VISIBLE);
         return;
      }
      // Debug mode writes the configured centre coordinates into the shared AppState.userLocation
      // object itself, since currentLocation is that same reference.
      if (debugLocation) {
         currentLocation.setLatitude(AppState.centerLat);
         currentLocation.setLongitude(AppState.centerLon);
      }

      // Hide warning
      float closestDistance = 999999;

      if (pins == null) {
         return;
      }

      for(StationInfoPanel pin : pins) {
         // bearingTo returns -180..180 degrees; adding 360 to negative values gives 0..360,
         // matching the azimuth range.
         pin.bearing = currentLocation.bearingTo(pin.location);
         if (pin.bearing < 0) {
            pin.bearing += 360;
         }
         pin.distance = currentLocation.distanceTo(pin.location);

         if (closestDistance > pin.distance) {
            closestDistance = pin.distance;
         }
         pin.setKm(this.distanceFormatter.formatDistance(pin.distance));
      }
      // The warning stays visible unless some station is within 11 km; with an empty pin list
      // closestDistance stays 999999, so the warning shows.
      statusText.setVisibility(closestDistance < 11000 ? View.GONE : View.VISIBLE);

      // Pins are sorted nearest first, then brought to front from last to first, so the nearest
      // pin is raised last and draws above all others.
      Collections.sort(pins, new DistanceComparator());

      int size = pins.size();
      while(--size >= 0) {
         // if you want furthest ones at the top,
         // traverse in the list order
         markersLayout.bringChildToFront(pins.get(size));
      }
      updatePins();
   }

   @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_main_ar, container, false);
   }

   @Override public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override public final void onResume() {
      super.onResume();
   }

}
