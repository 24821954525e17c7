/*
 * Draws place markers over the camera preview, placing each one across the screen by the angle
 * between its bearing and the device heading, and up the screen by its distance against the
 * distance slider. Location updates go to updateDistances, which stores the fix in the static
 * MyApplication.lastLocation, recomputes each marker's bearing and distance, sorts the list and
 * redraws. Orientation updates correct the heading to true north and redraw through
 * updateArOverlay. That method keeps overlapping markers apart with a per-pixel-column height
 * array. Between onStart and onStop the fragment also listens on EventBus for the camera
 * permission event.
 */
package com.dordafen.travel;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordafen.metro.CameraPreview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import orientation.OrientationListener;
import orientation.OrientationProvider;

/**
 * Places markers over the camera view by compass bearing and distance. onOrientationChanged
 * receives the heading, and onLocationChanged receives the position.
 */
public class ArFragment extends Fragment implements OrientationListener, LocationListener {
    public Context context;
    public LocationManager locationManager;
    /**
     * When true, updateDistances replaces the fix's coordinates with LOCATION_LAT/LOCATION_LON
     * from the config. Both update methods also carry on past the unsupported-device check instead
     * of returning.
     */
    public boolean useDebugLocation = false;

    public FrameLayout markersContainer;
    public CameraPreview arCamera;
    public FrameLayout frame, overlay;

    public RadarView radarView;
    public LinearLayout radarContainer;
    public int radarSize;
    public int radarCenter;

    public DisplayMetrics displayMetrics;

    public static final int DEFAULT_INDEX=0;

    public boolean active = false;
    public boolean[] filterStates = new boolean[]{true,true,false,false,false};

    /**
     * Device heading in degrees, set in onOrientationChanged and read by updateArOverlay. Once a
     * location is known, it is corrected by the magnetic declination.
     */
    public Double bearing = 0d;
    /**
     * Stays null until assigned from outside, and while it is null both update methods return
     * without laying anything out.
     */
    public ArrayList<MapBubbleView> markers = null;

    public ImageButton activitiesButton, entertainmentButton, restaurantsButton, hotelsButton, placesButton;
    public TextView statusText, distanceLabel;
    public SeekBar distanceSeekBar;
    /**
     * viewWidth is the overlay width in pixels. A horizontalViewAngle of 0 means the camera's
     * angle has not been read yet, and updateArOverlay fetches it on its first pass.
     */
    public float viewWidth, horizontalViewAngle = 0f;
    // Массив Y-позиций для AR-подсказок, созданный для избежания
    // их перекрытия друг другом.
    public int[] markerHeights = null;

    /**
     * Time of the last layout pass, used to skip passes that come less than 16 ms apart.
     */
    public long lastUpdateMs = 0;
    public MyApplication app;

    public OrientationProvider arSupport;

    // Set by TravelTabFragment.selectTab: one-time set-up done, marker height, a permission request pending.
    public boolean initialized = false;
    public int markerSize;
    public boolean permissionsRequested = false;

    public HashMap<String, String> labels = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public boolean DEBUG = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_tab_ar, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, and the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        active = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * "cameraPermission.1" (MainIntroActivity: the camera was granted) restarts the AR page while it
     * is the current tab, so the camera preview and GPS start at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage msg) {
        if (msg.name.equals("cameraPermission.1") && getParentFragment() instanceof TravelTabFragment
                && ((TravelTabFragment) getParentFragment()).currentTab == 4) {
            ((TravelTabFragment) getParentFragment()).selectTab(4);
        }
    }

    @Override
    public final void onOrientationChanged(Double heading) {
        bearing = heading;
        if (MyApplication.lastLocation != null) {
            GeomagneticField geomagneticField = new GeomagneticField(
                (float) MyApplication.lastLocation.getLatitude(),
                (float) MyApplication.lastLocation.getLongitude(),
                (float) MyApplication.lastLocation.getAltitude(),
                System.currentTimeMillis());
            bearing += geomagneticField.getDeclination(); // This converts magnetic north to true north
            // Folds the corrected value back into one turn, e.g. heading 358 plus declination 3
            // gives 361, which becomes 1.
            bearing = bearing % 360;
        }
        updateArOverlay();
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The fix is shared through a static so that onOrientationChanged can compute the
        // declination and updateArOverlay can pass its null guard.
        MyApplication.lastLocation = location;
        updateDistances();
    }

    @Override
    public final void onProviderDisabled(String provider) {}
    @Override
    public final void onProviderEnabled(String provider) {}
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {}

    public final void updateArOverlay() {
        if (MyApplication.lastLocation == null ||
            arCamera == null ||
            arCamera.camera == null)
            return;
        // The not-supported message is shown on every call, and only debug-location mode goes on
        // to draw markers.
        if (!arSupport.isSupported()) {
            statusText.setText(com.dordafen.travel.amsterdam.R.string.ar_not_supported);
            statusText.setVisibility(View.VISIBLE);
            if (!useDebugLocation) return;
        }
        if (markers == null) return;

        final long now = System.currentTimeMillis();
        // Allows at most one layout pass per 16 ms, about 60 a second. Orientation callbacks that
        // come sooner are dropped, not deferred.
        if ((now - lastUpdateMs) < 16) return;
        lastUpdateMs = now;

        if (horizontalViewAngle == 0)
            horizontalViewAngle = arCamera.camera.getParameters().getHorizontalViewAngle();
        // Pixels per degree of heading, e.g. a width of 1080 px over a 60° view angle gives 18 px
        // per degree.
        float xkf = viewWidth / horizontalViewAngle;
        int screenHeight = radarContainer.getHeight();
        // Создать массив, если его ещё нет
        final int mWidth = (int)viewWidth;
        // Sized once, from the width at the first pass. It holds, for each pixel column, the
        // lowest free height above the bottom.
        if (markerHeights == null) {
            markerHeights = new int[mWidth];
        }
        // Сбросить "очереди"
        Arrays.fill(markerHeights, 0);
        for (MapBubbleView marker : markers) {
            // The slider value times 100 is the range in metres, e.g. 10 means 1000 m. Unselected
            // markers and markers beyond that range are hidden.
            if (!marker.selected || marker.offsetY > distanceSeekBar.getProgress() * 100) {
                marker.setVisibility(View.GONE);
                continue;
            }
            marker.bubble.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int poffset = 0;
            int markerWidth = marker.bubble.getMeasuredWidth();
            int markerHalf = markerWidth / 2;
            float deltaAngle = (float)(marker.offsetX - bearing);

            // With both angles in [0,360), these two steps bring the difference into (-180,180],
            // e.g. 10 - 350 = -340, plus 360 gives 20, so the marker lies 20° to the right.
            if (deltaAngle < 0)
                deltaAngle = deltaAngle + 360f;
            if (deltaAngle > 180f)
                deltaAngle = deltaAngle - 360f;

            // Centre x of the marker, e.g. 1080/2 + 18 × 20 = 900 px.
            int screenOffset = (int)(viewWidth / 2f + xkf * deltaAngle);
            // Расчет Y-позиции подсказки
            int markerY = (int)(screenHeight * marker.offsetY / (distanceSeekBar.getProgress() * 100.0));
            int leftPosition = screenOffset - markerHalf + poffset;
            final int leftM = screenOffset + markerHalf;
            // Устанавливаем максимумом Y-позицию предыдущих
            // подсказок, если таковые есть.
            for (int i = leftPosition; i < leftM; i++) {
                // Columns off the screen are skipped, so markers partly outside the view still
                // stack on their visible part.
                if (i < 0 || i > viewWidth - 1)
                    continue;
                // Если нашли в очереди бОльший Y - запомнили
                if (markerHeights[i] > markerY)
                    markerY = markerHeights[i];
            }
            final int markerHeight = marker.bubble.getMeasuredHeight();
            // Добавить свой размер в очередь
            for (int i = leftPosition; i < leftM; i++) {
                if (i < 0 || i > viewWidth - 1)
                    continue;
                // Every column the bubble covers now starts above it, so later markers in the list
                // that overlap it are pushed higher.
                markerHeights[i] = markerY + markerHeight;
            }

            // The top margin counts down from the top, so a markerY of 500 in a 1000 px container
            // gives a margin of 500. Nearer markers sit lower.
            marker.layoutParams.setMargins(leftPosition, screenHeight - markerY, 0, 0);
            marker.setLayoutParams(marker.layoutParams);
            marker.setVisibility(View.VISIBLE);
        }

        // The radar is redrawn on each pass that gets through the guards.
        radarView.invalidate();
    }

    public final void updateDistances() {
        if (!arSupport.isSupported()) {
            statusText.setText(com.dordafen.travel.amsterdam.R.string.ar_not_supported);
            statusText.setVisibility(View.VISIBLE);
            if (!useDebugLocation) return;
        }
        // With no fix yet, the status text stays visible and no distances are computed.
        if (MyApplication.lastLocation == null) {
            statusText.setVisibility(View.VISIBLE);
            return;
        }
        Location location = MyApplication.lastLocation;

        try {
            // This writes into the same Location object held in MyApplication.lastLocation, so the
            // debug coordinates stay in the shared fix. If a config key is missing, the
            // JSONException is ignored and the real coordinates are kept.
            if (useDebugLocation) {
                location.setLatitude(MyApplication.config.getDouble("LOCATION_LAT"));
                location.setLongitude(MyApplication.config.getDouble("LOCATION_LON"));
            }
        }
        catch (JSONException je) { }

        // Starting value for the nearest distance. An empty marker list leaves it as it is, so the
        // status text is shown.
        float minDistance = 999999;
        if (markers == null) return;
        Iterator<MapBubbleView> it = markers.iterator();
        while (it.hasNext()) {
            MapBubbleView mapMarker = it.next();
            // bearingTo gives degrees in (-180,180], and negatives are moved into [0,360), e.g.
            // -90 becomes 270.
            mapMarker.offsetX = location.bearingTo(mapMarker.location);
            if (mapMarker.offsetX < 0)
                mapMarker.offsetX = 360 + mapMarker.offsetX;
            // Distance in metres. It is also the value updateArOverlay compares with the slider
            // range.
            mapMarker.offsetY = location.distanceTo(mapMarker.location);
            if (minDistance > mapMarker.offsetY)
                minDistance = mapMarker.offsetY;
            mapMarker.setKm(app.formatDistance(mapMarker.offsetY));
        }
        // The status text is hidden only when some marker lies within 11 km.
        if (minDistance < 11000) {
            statusText.setVisibility(View.GONE);
        } else statusText.setVisibility(View.VISIBLE);

        // Sorting before the redraw matters because the overlay stacks markers in list order, so
        // the order decides which overlapping marker keeps the lower slot.
        Collections.sort(markers, BubbleDistanceComparator.INSTANCE);
        updateArOverlay();
    }


}
