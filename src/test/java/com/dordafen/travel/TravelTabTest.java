/*
 * Tests the launcher's travel tabs, the map tab and the AR tab under Robolectric, with the update
 * data stored in setUp and the intro marked as shown so the launcher opens on the tabs. Pages are
 * switched by posting EventBus messages such as "tab.map" and looking up the child fragment by its
 * tab tag; the positions used are search 2, map 1, favourites 3 and AR 4. Map tests read markers
 * from googleMap or from the offline map's layers, and AR tests feed compass and location readings
 * by calling the fragment's listener methods directly. Static fields on MyApplication are reset
 * around each test, and every opened activity is destroyed in tearDown.
 */
package com.dordafen.travel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dordafen.metro.MapMarker;
import com.dordafen.travel.amsterdam.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kamranzafar.jtar.TarInputStream;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Issues 9 and 12: the travel tabs, the map tab (markers, filter, buttons, offline map) and the AR tab. */
@RunWith(RobolectricTestRunner.class)
public class TravelTabTest {
    /**
     * Holds controllers of any activity type, so launcher, Article and list screens are all
     * destroyed in tearDown.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    MainIntroActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixtures.store();
        MainIntroActivity.introShown = true;
        // These MyApplication fields are static and outlive a test, so each test starts with no
        // location, online map mode and no cached favourites.
        MyApplication.lastLocation = null;
        MyApplication.offlineMapMode = 0;
        MyApplication.favorites = null;
    }

    @After
    public void tearDown() {
        MainIntroActivity.introShown = false;
        MyApplication.favorites = null;
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // idle advances the main looper's clock by 400 ms without waiting in real time, giving
        // posted work time to run.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle(400);
        return c.get();
    }

    /** The launcher after the intro, as a returning user sees it: the travel tabs. */
    TravelTabFragment open() {
        activity = open(MainIntroActivity.class, null);
        // The travel tabs are the launcher's second page fragment.
        return activity.secondPageFragment;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T> T page(TravelTabFragment tabs, String event, int position) {
        EventBus.getDefault().post(new EventMessage(event));
        idle(400);
        return (T) tabs.getChildFragmentManager().findFragmentByTag(tabs.tabTag(position));
    }

    static List<String> titles(TabMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.googleMap.getMarkers()) out.add(m.getTitle());
        return out;
    }

    void assertOpensArticle(String id, String chapter) throws Exception {
        // Pops the next started activity and checks it is an Article whose "article" JSON extra
        // carries the id and whose "chapter" extra matches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Article.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, new JSONObject(intent.getStringExtra("article")).getString("id"));
        assertEquals(chapter, intent.getStringExtra("chapter"));
    }

    @Test
    public void bottomNavigationAndTabEventsSwitchPages() {
        // With location permission granted the home registers itself for GPS updates, which the
        // closing check below relies on.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TravelTabFragment tabs = open();
        tabs.bottomNavigation.setSelectedItemId(R.id.navigation_search);
        idle(100);
        // The search item selects page 2 and updates currentTab as well.
        assertEquals(2, tabs.viewPager.getCurrentItem());
        assertEquals(2, tabs.currentTab);
        // A tab event moves the pager and also syncs the bottom navigation's selected item.
        EventBus.getDefault().post(new EventMessage("tab.fav"));
        idle(100);
        assertEquals(3, tabs.viewPager.getCurrentItem());
        assertEquals(R.id.navigation_fav, tabs.bottomNavigation.getSelectedItemId());
        // closing the home ends its GPS updates and takes its tabs off the event bus
        LocationManager gps = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(activity));
        // remove(0) takes the launcher out of the list so tearDown does not destroy it a second
        // time.
        opened.remove(0).pause().stop().destroy();
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(activity));
        assertFalse(EventBus.getDefault().isRegistered(tabs));
    }

    @Test
    public void mapShowsTheStoredPlacesAndAMarkerTapOpensTheArticle() throws Exception {
        TabMap map = page(open(), "tab.map", 1);
        // chapters 2, 3, 4, 5 are on at first, hotels (9) off; Dam Square is not shown (show 0)
        assertEquals(Arrays.asList("Rijksmuseum", "Anne Frank House", "Canal cruise", "Vondelpark by bike", "Concertgebouw",
                "Paradiso", "De Kas", "Moeders"), titles(map));
        // Tapping the first marker opens its info window; tapping the window's popup starts the
        // Article for id 201 in chapter 2.
        map.googleMap.performMarkerClick(map.googleMap.getMarkers().get(0));
        InfoWindowFragment window = (InfoWindowFragment) map.mapInfoWindowHost.getCurrentWindow().getWindowFragment();
        assertEquals("Rijksmuseum", window.titleView.getText().toString());
        window.popupLayout.performClick();
        assertOpensArticle("201", "2");
    }

    @Test
    public void categoryFilterShowsTheCheckedChapters() {
        TabMap map = page(open(), "tab.map", 1);
        map.rootView.findViewById(R.id.filter).performClick();
        idle(100);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Hotels", list.getAdapter().getItem(4).toString());
        // Item indices follow the dialog's order: 0 is Sights and 4 is Hotels, and each click
        // toggles that chapter.
        list.performItemClick(null, 0, 0);   // Sights off
        list.performItemClick(null, 4, 4);   // Hotels on
        List<String> titles = titles(map);
        assertFalse(titles.contains("Rijksmuseum"));
        assertTrue(titles.contains("Canal cruise"));
        assertTrue(titles.contains("Pulitzer Hotel"));
    }

    @Test
    public void favouritesOnlyMapShowsTheFavouritesOfEveryCategory() {
        // Favourites are stored as newline-separated article ids and can come from any chapter,
        // including hotels, which are off by default.
        MyApplication.prefs.edit().putString("articles_favs", "901\n302").commit();
        TravelTabFragment tabs = open();
        // The mapfav event is posted before the map page is opened, so the map comes up in
        // favourites-only mode.
        EventBus.getDefault().post(new EventMessage("mapfav"));
        assertEquals(Arrays.asList("Vondelpark by bike", "Pulitzer Hotel"), titles((TabMap) page(tabs, "tab.map", 1)));
    }

    @Test
    public void mapButtonsSwitchTheMapTypeAndShowMyLocation() {
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TabMap map = page(open(), "tab.map", 1);
        map.satelliteButton.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.googleMap.getMapType());
        map.mapButton.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.googleMap.getMapType());
        // no offline map yet: the download screen
        map.offlineButton.performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(map.offlineMode);

        // lastLocation is static; the location button centres on it at zoom 14 and turns on the
        // my-location layer.
        MyApplication.lastLocation = location(52.37, 4.89);
        map.rootView.findViewById(R.id.loc).performClick();
        assertTrue(map.googleMap.isMyLocationEnabled());
        assertEquals(52.37, map.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14, map.googleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void embeddedMapShowsTheArticlesPlaceOrTheListsFilteredChapter() {
        Context app = Fixtures.app();
        // An Article opened with place 201 shows only that place on its embedded map, zoomed to
        // 16.
        Article article = open(Article.class, new Intent(app, Article.class)
                .putExtra("article", Fixtures.app().getDatabase().getArticleJson("201")).putExtra("chapter", "2"));
        article.bottomNav.setSelectedItemId(R.id.navigation_map);
        idle(400);
        assertEquals(Arrays.asList("Rijksmuseum"), titles(article.mapFragment));
        assertEquals(16, article.mapFragment.googleMap.getCameraPosition().zoom, 0);

        // A list screen for chapter 5 with articles 501 and 502 maps both until the filter narrows
        // it to one subchapter.
        ArticlesListActivity list = open(ArticlesListActivity.class, new Intent(app, ArticlesListActivity.class)
                .putExtra("chapter", "5").putExtra("title", "T").putStringArrayListExtra("articles", new ArrayList<>(Arrays.asList("501", "502"))));
        list.bottomNav.setSelectedItemId(R.id.navigation_map);
        idle(400);
        assertEquals(Arrays.asList("De Kas", "Moeders"), titles(list.mapFragment));
        // the second subchapter holds De Kas alone
        shadowOf(list).clickMenuItem(R.id.filter);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals(Arrays.asList("De Kas"), titles(list.mapFragment));
    }

    @Test
    public void offlineMapOpensWithoutNetworkAndItsBubbleOpensTheArticle() throws Exception {
        Context app = Fixtures.app();
        // The first entry of the offline tar is copied out as the offline.map file in the app's
        // files directory.
        try (TarInputStream tar = new TarInputStream(new FileInputStream("stubs/server/uploads/offline.tar"))) {
            tar.getNextEntry();
            try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "offline.map"))) {
                tar.transferTo(out);
            }
        }
        // A null active network makes the map tab come up in offline mode, with the offline map
        // view shown and the online info window hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TabMap map = page(open(), "tab.map", 1);
        assertTrue(map.offlineMode);
        assertEquals(View.VISIBLE, map.mapView.getVisibility());
        assertEquals(View.GONE, map.infoWindowFragment.getView().getVisibility());
        List<MapMarker> pins = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Only layers that are MapMarker instances are pins; their ids come back in layer order.
        for (Layer layer : map.mapView.getLayerManager().getLayers())
            if (layer instanceof MapMarker) {
                pins.add((MapMarker) layer);
                ids.add(((MapMarker) layer).id);
            }
        assertEquals(Arrays.asList("201", "202", "301", "302", "401", "402", "501", "502"), ids);
        // The third pin is 301, the canal cruise, so tapping it must open chapter 3.
        MapMarker pin = pins.get(2);
        // The tap is given at the pin's own pixel position, so onTap reports it as hit.
        Point p = map.mapView.getMapViewProjection().toPixels(pin.getLatLong());
        assertTrue(pin.onTap(pin.getLatLong(), p, p));
        assertEquals(View.VISIBLE, map.poiInfoView.getVisibility());
        assertEquals("Canal cruise", map.poiInfoView.titleView.getText().toString());
        map.poiInfoView.bubble.performClick();
        assertOpensArticle("301", "3");

        // In offline mode the location button adds the location overlay and centres the offline
        // map on lastLocation.
        MyApplication.lastLocation = location(52.37, 4.89);
        map.rootView.findViewById(R.id.loc).performClick();
        assertTrue(map.mapView.getLayerManager().getLayers().contains(map.locationOverlay));
        assertEquals(52.37, map.mapView.getModel().mapViewPosition.getCenter().latitude, 1e-9);
    }

    /**
     * A bare Location with only latitude and longitude set, under the passive provider name.
     */
    static Location location(double lat, double lon) {
        Location l = new Location("passive");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** The AR tab with a compass, a passive fix at the city centre and the camera open. */
    ArFragment arTab() {
        // A rotation vector sensor must exist for the AR tab to find a compass.
        shadowOf((SensorManager) Fixtures.app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        TravelTabFragment tabs = open();
        // The AR tab reads the passive provider's last known fix, set here before the page opens.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("passive", location(52.3676, 4.9041));
        ArFragment ar = page(tabs, "tab.ar", 4);
        // arCamera stays null when camera permission has not been granted, as in the permission
        // test.
        if (ar.arCamera != null) {
            // Robolectric never creates the preview surface: the camera is opened as surfaceCreated does
            ar.arCamera.surfaceCreated(ar.arCamera.getHolder());
            Camera.Parameters parameters = ar.arCamera.camera.getParameters();
            // Fixes the horizontal view angle in the camera parameters, so the bubble positions
            // asserted below do not depend on a default.
            parameters.set("horizontal-view-angle", "60");
            ar.arCamera.camera.setParameters(parameters);
        }
        return ar;
    }

    /** A compass reading; the overlay redraws at most every 16 ms. */
    static void compass(ArFragment ar, double azimuth) throws InterruptedException {
        // Waiting 20 ms, longer than the 16 ms redraw limit, lets this reading redraw the overlay.
        Thread.sleep(20);
        ar.onOrientationChanged(azimuth);
    }

    static List<MapBubbleView> shown(ArFragment ar) {
        List<MapBubbleView> out = new ArrayList<>();
        // Only bubbles currently VISIBLE count as shown.
        for (MapBubbleView m : ar.markers) if (m.getVisibility() == View.VISIBLE) out.add(m);
        return out;
    }

    static List<String> titles(List<MapBubbleView> bubbles) {
        List<String> out = new ArrayList<>();
        for (MapBubbleView m : bubbles) out.add(m.titleView.getText().toString());
        return out;
    }

    @Test
    public void arShowsThePlacesInRangeByBearingAndDistance() throws Exception {
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ArFragment ar = arTab();
        // Azimuth 300 degrees faces west-north-west.
        compass(ar, 300);
        // sights and activities are on; within 2 km, nearest first
        List<MapBubbleView> shown = shown(ar);
        // Only places within the default 2 km range are shown, nearest first.
        assertEquals(Arrays.asList("Canal cruise", "Rijksmuseum", "Anne Frank House"), titles(shown));
        assertEquals(View.GONE, ar.statusText.getVisibility());
        // facing west-north-west: Rijksmuseum (SW) left, Anne Frank House (WNW) in the middle, the canal (N) right;
        // the nearer, the lower
        shown.sort(Comparator.comparingInt(m -> m.layoutParams.leftMargin));
        assertEquals(Arrays.asList("Rijksmuseum", "Anne Frank House", "Canal cruise"), titles(shown));
        MapBubbleView anne = shown.get(1);
        // Anne Frank House lies straight ahead, so its bubble's centre must be within 20 px of the
        // middle of the view.
        assertEquals(ar.viewWidth / 2, anne.layoutParams.leftMargin + anne.bubble.getMeasuredWidth() / 2f, 20);
        // Top margins run canal, then Rijksmuseum, then Anne Frank House, the reverse of their
        // distances, since nearer places sit lower.
        assertTrue(shown.get(2).layoutParams.topMargin > shown.get(0).layoutParams.topMargin);
        assertTrue(shown.get(0).layoutParams.topMargin > anne.layoutParams.topMargin);

        // The places button turns sights off, leaving only activities on.
        ar.placesButton.performClick();
        assertFalse(titles(shown(ar)).contains("Rijksmuseum"));   // hidden at once, as the other filters do
        compass(ar, 300);
        assertEquals(Arrays.asList("Canal cruise"), titles(shown(ar)));
        shown(ar).get(0).bubble.performClick();
        assertOpensArticle("301", "3");

        // Leaving for the home tab releases the camera, unregisters the compass listener and stops
        // location updates.
        EventBus.getDefault().post(new EventMessage("tab.home"));
        idle(100);
        assertNull(ar.arCamera);
        assertFalse(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(ar.arSupport));
        assertFalse(shadowOf(ar.locationManager).getLocationUpdateListeners().contains(ar));
    }

    @Test
    public void arRangeBarAndNotInRange() throws Exception {
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ArFragment ar = arTab();
        // The range bar counts tenths of a kilometre: progress 12 gives 12 × 0.1 = 1.2 km.
        ar.distanceSeekBar.setProgress(12);
        compass(ar, 0);
        assertEquals("1.2 km", ar.distanceLabel.getText().toString());
        assertEquals(Arrays.asList("Canal cruise"), titles(shown(ar)));
        // 20 km away: nothing within 11 km
        ar.onLocationChanged(location(52.55, 4.9));
        assertEquals(View.VISIBLE, ar.statusText.getVisibility());
    }

    @Test
    public void arAsksForTheCameraAndStartsItOnceGranted() throws Exception {
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ArFragment ar = arTab();
        // Without camera permission the AR tab requests it with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ar.arCamera);
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.CAMERA);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED, which starts the camera and
        // registers the tab for location updates.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        idle(100);
        assertNotNull(ar.arCamera);
        assertTrue(shadowOf(ar.locationManager).getLocationUpdateListeners().contains(ar));
    }
}
