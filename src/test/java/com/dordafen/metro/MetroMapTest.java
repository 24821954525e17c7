/*
 * Robolectric tests cover the metro's map tab, its offline map, the second map activity, the info
 * tab and the AR tab. A MetroTest instance provides setUp and tearDown, which reset AppState's
 * statics and destroy the shared metro activity. Tabs are reached through show, which opens the
 * metro if needed, taps a bottom navigation item and returns the fragment at the page the pager
 * lands on. The test class can also register itself on EventBus and collect subscriber exceptions
 * into failures, so that a failing subscriber fails the test.
 */
package com.dordafen.metro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordafen.travel.DownloadActivity;
import com.dordafen.travel.Fixtures;
import com.dordafen.travel.amsterdam.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kamranzafar.jtar.TarInputStream;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import server.ReplacementServer;

/** The metro's map, info and AR tabs and the second map (issue 16), opened from the home grid's metro tile. */
@RunWith(RobolectricTestRunner.class)
public class MetroMapTest {
    /**
     * Only used for its setUp and tearDown. The metro and home controllers it works with are
     * static fields on MetroTest.
     */
    final MetroTest base = new MetroTest();
    /**
     * EventBus posts a SubscriberExceptionEvent when a subscriber throws, so the throwables of
     * this test's posts end up in this list.
     */
    final List<Throwable> failures = new ArrayList<>();

    @Subscribe
    public void onFailure(SubscriberExceptionEvent failure) {
        failures.add(failure.throwable);
    }

    @Before
    public void setUp() {
        base.setUp();
    }

    @After
    public void tearDown() {
        // Only the marker test registers; unregistering comes before base.tearDown destroys the
        // metro.
        EventBus.getDefault().unregister(this);
        base.tearDown();
    }

    /** Opens the metro and taps a bottom navigation item, as the user does. */
    static <T extends Fragment> T show(int item, int page) throws Exception {
        // Opens the metro only if no test has opened it yet. Tests that call MetroTest.open first
        // reuse that activity.
        if (MetroTest.metro == null) MetroTest.open();
        ((BottomNavigationView) MetroTest.tabs().getView().findViewById(R.id.navigation)).setSelectedItemId(item);
        // Waits for the tab switch. The assertion then checks that the item maps to the expected
        // pager page before the fragment is looked up by that page's tag.
        Fixtures.settle(300);
        assertEquals(page, MetroTest.tabs().pager.getCurrentItem());
        return MetroTest.tab(page);
    }

    /** A passive fix in the city centre, near Waterlooplein, on the metro activity's location manager. */
    static void locate() {
        // Must run after the metro is open, since it sets the last known location on that
        // activity's location manager. The AR permission test later reads back latitude 52.3676
        // from AppState.userLocation.
        Location here = new Location("passive");
        here.setLatitude(52.3676);
        here.setLongitude(4.9041);
        shadowOf((LocationManager) MetroTest.metro.get().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("passive", here);
    }

    static Marker marker(GoogleMap map, String id) {
        // Markers carry their station id in the snippet. Returns null if no marker has that id.
        for (Marker m : map.getMarkers()) if (id.equals(m.getSnippet())) return m;
        return null;
    }

    static InfoFragment tapMarker(MetroMapFragment map, String id) {
        // Clicks the marker through the map, then returns the fragment shown in the custom info
        // window.
        map.googleMapRef.performMarkerClick(marker(map.googleMapRef, id));
        return (InfoFragment) map.infoWindow.getWindowFragment();
    }

    @Test
    public void mapTabMarkersInfoWindowRouteAndMapTypes() throws Exception {
        MetroMapFragment map = show(R.id.map, 1);
        // Registers only after the tab is open, so failures collects only the events of the steps
        // below.
        EventBus.getDefault().register(this);
        GoogleMap g = map.googleMapRef;
        assertEquals(6, g.getMarkers().size());
        assertTrue(map.animationFinished);
        InfoFragment info = tapMarker(map, "1");
        assertEquals("Норд", info.titleView.getText().toString());
        assertEquals(View.VISIBLE, info.buttonsLayout.getVisibility());
        assertEquals("Норд / Noord", map.stationNameView.getText().toString());
        // Choosing station 1 as the start and station 12 as the end builds route 1 → 2 → 11 → 12.
        info.fromButton.performClick();
        Fixtures.settle(100);
        tapMarker(map, "12").toButton.performClick();
        Fixtures.settle(700);
        assertEquals(Arrays.asList("1", "2", "11", "12"), AppState.items.get(0).rawRoute);
        assertEquals(View.VISIBLE, map.shareButton.getVisibility());
        assertEquals(View.VISIBLE, map.cancelRouteButton.getVisibility());
        // While the route is shown, its stations are raised to z-index 10 and the other stations
        // drop to 1. After the cancel, station 3 is back at 10.
        assertEquals(10f, marker(g, "11").getZIndex(), 0);
        assertEquals(1f, marker(g, "3").getZIndex(), 0);

        map.cancelRouteButton.performClick();
        Fixtures.settle(300);
        // The cancel clears the route selection (-1) and hides the share and cancel buttons.
        assertEquals(-1, AppState.selectedIndex);
        assertEquals(View.GONE, map.shareButton.getVisibility());
        assertEquals(View.GONE, map.cancelRouteButton.getVisibility());
        assertEquals(10f, marker(g, "3").getZIndex(), 0);
        // the route's end and its cancel reach every subscriber without a failure
        assertEquals(Arrays.asList(), failures);

        // The satellite button switches the map to the hybrid type, and the map button switches it
        // back to the normal type.
        map.satelliteButton.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, g.getMapType());
        map.mapButton.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, g.getMapType());
    }

    @Test
    public void mapTabFollowsTheGpsUntilTheMetroCloses() throws Exception {
        // The permission is granted before the tab opens, so the map fragment registers itself for
        // location updates. Destroying the metro through leave removes it again.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MetroMapFragment map = show(R.id.map, 1);
        LocationManager gps = (LocationManager) MetroTest.metro.get().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(map));
        MetroTest.leave(MetroTest.metro.get());
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(map));
    }

    @Test
    public void offlineMapOpensTheDownloadThenShowsTheStationsFromFilesOfflineMap() throws Exception {
        MetroMapFragment map = show(R.id.map, 1);
        // With no offline map file yet, the button starts the download activity instead.
        map.offlineButton.performClick();
        Fixtures.settle(800);
        assertEquals(DownloadActivity.class.getName(), shadowOf(MetroTest.metro.get()).getNextStartedActivity().getComponent().getClassName());
        // Copies the first entry of the archive to filesDir/offline.map, where a second press of
        // the button then finds a map.
        try (TarInputStream tar = new TarInputStream(new FileInputStream("stubs/server/uploads/offline.tar"))) {
            tar.getNextEntry();
            try (FileOutputStream out = new FileOutputStream(new File(Fixtures.app().getFilesDir(), "offline.map"))) {
                tar.transferTo(out);
            }
        }
        // The map button comes first, and the second press of the offline button shows the map
        // view with the info window hidden.
        map.mapButton.performClick();
        map.offlineButton.performClick();
        Fixtures.settle(800);
        assertEquals(View.VISIBLE, map.mapView.getVisibility());
        assertEquals(View.GONE, map.infoWindowFragment.getView().getVisibility());
        List<MapMarker> pins = new ArrayList<>();
        // Each station is a MapMarker layer. The view's centre must fall inside the bounding box
        // of the six station positions.
        for (Layer layer : map.mapView.getLayerManager().getLayers()) if (layer instanceof MapMarker) pins.add((MapMarker) layer);
        assertEquals(6, pins.size());
        List<LatLong> stations = new ArrayList<>();
        for (MapMarker m : pins) stations.add(m.getLatLong());
        assertTrue(new BoundingBox(stations).contains(map.mapView.getModel().mapViewPosition.getCenter()));
        MapMarker pin = map.stationLayers.get("3");
        // A tap is sent at the pin's own pixel position. The pin handles it (returns true) and
        // opens the station info window with its title.
        Point p = map.mapView.getMapViewProjection().toPixels(pin.getLatLong());
        assertTrue(pin.onTap(pin.getLatLong(), p, p));
        assertEquals("Рокин", map.stationInfoWindow.titleView.getText().toString());
        assertEquals(View.VISIBLE, map.stationInfoWindow.getVisibility());
    }

    @Test
    public void secondMapCentresOnTheStationOfThePanel() throws Exception {
        MetroTest.open();
        MetroFragment scheme = MetroTest.tab(0);
        // Tapping station 11 on the scheme opens its panel, whose map button starts the second
        // map.
        MetroTest.tap(scheme.tileMapView, MetroTest.station("11"));
        scheme.rootView.findViewById(R.id.mapsclick).performClick();
        Intent intent = shadowOf(MetroTest.metro.get()).getNextStartedActivity();
        SecondMapActivity second = Robolectric.buildActivity(SecondMapActivity.class, intent).setup().get();
        Fixtures.settle(200);
        // The camera is centred on station 11's coordinates (the same ones the walk-there link
        // uses in MetroTest) at zoom 17.
        assertEquals(52.3785, second.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(4.9005, second.googleMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17f, second.googleMap.getCameraPosition().zoom, 0);
        MetroTest.leave(second);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void infoTabShowsTheGalleryAndOpensFareTicketingAndLines() throws Exception {
        // NATIVE graphics mode makes bitmaps decode with real pixels, so the gallery image can be
        // compared pixel by pixel.
        Fixtures.bindPicasso();
        MainInfoFragment info;
        ReplacementServer server = ReplacementServer.start(18089);
        try {
            info = show(R.id.navigation_dashboard, 2);
            assertEquals(2, info.galleryAdapter.getCount());
            // the data lists the pictures out of order: the first page shows the one at pos 1
            ImageView first = info.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.galleryPager + ":0")
                    .getView().findViewById(R.id.img);
            // Polls for up to 50 × 100 ms until the image has loaded into a BitmapDrawable.
            for (int i = 0; i < 50 && !(first.getDrawable() instanceof BitmapDrawable); i++)
                Fixtures.settle(100);
            assertEquals(BitmapFactory.decodeStream(new FileInputStream("stubs/server/uploads/i/i/metro_info1.png")).getPixel(0, 0),
                    ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
        } finally {
            server.stop();
        }
        // Each button starts MainInfoText with a "type" extra, and the text it shows must contain
        // the expected fragment.
        int[] buttons = {R.id.fare_button, R.id.ticketing_button, R.id.lines_button};
        String[][] cases = {{"fare", "3.40 EUR"}, {"ticketing", "GVB"}, {"lines", "6:00 – 23:30"}};
        for (int i = 0; i < 3; i++) {
            String[] c = cases[i];
            info.rootView.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(MetroTest.metro.get()).getNextStartedActivity();
            assertEquals(c[0], intent.getStringExtra("type"));
            Activity text = Robolectric.buildActivity(MainInfoText.class, intent).setup().get();
            String shown = ((TextView) text.findViewById(R.id.infoText)).getText().toString();
            assertTrue(c[0] + ": " + shown, shown.contains(c[1]));
            // Each text activity is destroyed before the next button is pressed.
            MetroTest.leave(text);
        }
    }

    @Test
    public void arTabPlacesPinsInRangeAndAPinOpensTheStationOnTheScheme() throws Exception {
        // With both permissions and a rotation-vector sensor in place, the tab starts right away.
        // It places a pin for each of the six stations and hides its status text.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((SensorManager) Fixtures.app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        MetroTest.open();
        locate();
        ArFragment ar = show(R.id.navigation_notifications, 3);
        assertEquals(6, ar.pins.size());
        assertEquals(View.GONE, ar.statusText.getVisibility());
        // Robolectric never creates the preview surface: the camera is opened as surfaceCreated does
        ar.cameraView.surfaceCreated(ar.cameraView.getHolder());
        Camera.Parameters parameters = ar.cameraView.camera.getParameters();
        // A 60° horizontal view angle decides which pins fall within the camera's view for a given
        // heading.
        parameters.set("horizontal-view-angle", "60");
        ar.cameraView.camera.setParameters(parameters);
        // The short sleep lets the camera parameters take effect before the heading changes.
        Thread.sleep(20);
        ar.onOrientationChanged(180.0);
        List<String> shown = new ArrayList<>();
        // Collects the visible pins by their station-id tag. At heading 180 these are 12, 3, 2 and
        // 11, in the order of the pin list.
        for (StationInfoPanel pin : ar.pins) if (pin.getVisibility() == View.VISIBLE) shown.add((String) pin.bubbleLayout.getTag());
        assertEquals(Arrays.asList("12", "3", "2", "11"), shown);

        // The pin at index 1 belongs to station 3. Tapping it switches to the scheme tab, releases
        // the camera view and opens station 3's panel.
        ar.pins.get(1).bubbleLayout.performClick();
        Fixtures.settle(300);
        assertEquals(0, MetroTest.tabs().pager.getCurrentItem());
        assertNull(ar.cameraView);
        MetroFragment scheme = MetroTest.tab(0);
        assertEquals("3", scheme.stationInfoPanel.data.getString("station_id"));
    }

    @Test
    public void arAsksForLocationAndCameraAndStartsOnceTheyAreGranted() throws Exception {
        MetroTest.open();
        locate();
        ArFragment ar = show(R.id.navigation_notifications, 3);
        ShadowActivity.PermissionsRequest request = shadowOf(MetroTest.metro.get()).getLastRequestedPermission();
        // With no permissions granted, the tab asks for them with request code 3 and does not
        // create the camera view yet.
        assertEquals(3, request.requestCode);
        assertNull(ar.cameraView);
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The result is delivered to the activity with both permissions granted (0 is
        // PERMISSION_GRANTED), which starts the AR view.
        MetroTest.metro.get().onRequestPermissionsResult(3, request.requestedPermissions, new int[] {0, 0});
        // the map tab's location handler took the fix
        assertEquals(52.3676, AppState.userLocation.getLatitude(), 1e-9);
        assertNotNull(ar.cameraView);
        // this device has no compass
        assertEquals(View.VISIBLE, ar.statusText.getVisibility());
        // This test adds no rotation-vector sensor, so the status text shows the unsupported
        // message.
        assertEquals(ar.getString(R.string.ar_not_supported), ar.statusText.getText().toString());
    }
}
