/*
 * Hosts the app's four main screens in a paging view driven by a bottom navigation bar, and does
 * the setup each page needs when it becomes visible. Page changes from the bar, from
 * "showMap"/"showScheme" bus events and from pause/resume all end in hideTab for the page being
 * left and loadTab for the page shown, with currentTab holding the last loaded index. Pages are
 * found by the tags the pager adapter gives them, so the pager keeps every page alive. loadTab
 * builds the info and AR pages lazily on first display and repeats their per-display work, such as
 * gallery refresh, orientation start, location updates and permission checks, every time.
 */
package com.dordafen.metro;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordafen.travel.DeactivatedViewPager;
import com.dordafen.travel.amsterdam.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import orientation.OrientationProvider;

public class TabBarFragment extends Fragment {

    /**
     * Index of the page last passed to loadTab; it starts at 0, the pager's first page, so the
     * first onResume loads the scheme tab.
     */
    public int currentTab = 0;

    /**
     * Creates each page once, when the pager first needs it; after that the pages are reached
     * through tabTag, not through this adapter. getCount returns 4, so the pager only asks for
     * positions 0 to 3.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            if (position == 0)
                return new MetroFragment();
            if (position == 1)
                return new MetroMapFragment();
            if (position == 2)
                return new MainInfoFragment();
            if (position == 3)
                return new ArFragment();

            return new Fragment();
        }

        @Override
        public final int getCount() {
            return 4;
        }
    }

    public TabPagerAdapter pagerAdapter;

    public DeactivatedViewPager pager;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();

        BottomNavigationView navigationView = (BottomNavigationView) rootView.findViewById(R.id.navigation);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        pager = (DeactivatedViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 4 with only 4 pages keeps every page created and attached, which the
        // findFragmentByTag lookups in hideTab and loadTab rely on.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            // Runs for bar taps and for setCurrentItem calls made by onMessageEvent, so both paths
            // share this hide/load handling.
            @Override
            public final void onPageSelected(int position) {
                // the bottom bar highlights the page shown, also after a showMap/showScheme event
                navigationView.getMenu().getItem(position).setChecked(true);
                // Selecting the page already loaded does no hide/load work; this also stops a
                // repeat when the bar re-selects the current page.
                if (currentTab == position) {
                    return;
                }

                // hideTab must run before currentTab is overwritten, since it needs the index of
                // the page being left.
                hideTab(currentTab);

                currentTab = position;

                loadTab(position);

                // Only on a switch to the map page, EnumNames.attachListener is called with
                // "location" and the default bus.
                if (position == 1)
                    EnumNames.attachListener("location", EventBus.getDefault());
            }
        });

        // Maps each bar item to a page index; the jump uses no smooth scroll, and onPageSelected
        // then does the hide/load work.
        navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.navigation_home) {
                    pager.setCurrentItem(0, false);
                }

                if (item.getItemId() == R.id.map) {
                    pager.setCurrentItem(1, false);
                }

                if (item.getItemId() == R.id.navigation_dashboard) {
                    pager.setCurrentItem(2, false);
                }

                if (item.getItemId() == R.id.navigation_notifications) {
                    pager.setCurrentItem(3, false);
                }
                // Returning true lets the bar show the tapped item as selected.
                return true;
            }
        });

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with onResume so the visible tab releases its resources, such as the AR tab's
        // camera, while paused.
        hideTab(currentTab);
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadTab(currentTab);
    }

    /**
     * The bus delivers onMessageEvent only between onStart and onStop, matching the period the
     * fragment is visible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_bar, container, false);
    }

    /**
     * Tab 0 and any index other than 1 to 3 do nothing. For tabs 1 and 2 the only effect is a
     * NullPointerException when the page is not found; tab 3 releases the AR page's camera.
     */
    public final void hideTab(int tab) {
        switch (tab) {
            case 1:
                MetroMapFragment fragment = (MetroMapFragment) getChildFragmentManager().findFragmentByTag(tabTag(1));
                Objects.requireNonNull(fragment);
                break;
            case 2:
                MainInfoFragment infoFragment = (MainInfoFragment) getChildFragmentManager().findFragmentByTag(tabTag(2));
                Objects.requireNonNull(infoFragment);
                break;
            case 3:
                ArFragment arFragment = (ArFragment) getChildFragmentManager().findFragmentByTag(tabTag(3));
                arFragment.releaseCamera();
                break;
        }
    }

    /**
     * Does the work a page needs each time it is shown; tabs 2 and 3 also do one-off view setup on
     * their first display, guarded by flags kept in those fragments.
     */
    public final void loadTab(int tab) {
        switch (tab) {
            case 0:
                MetroFragment metroFragment = (MetroFragment) getChildFragmentManager().findFragmentByTag(tabTag(0));
                // On the first onResume the pager has not made its pages yet (it does so on its
                // first measure); the scheme tab then loads its banner itself.
                if (metroFragment != null)
                    metroFragment.loadBannerImage();
                break;
            case 1:
                MetroMapFragment fragment = (MetroMapFragment) getChildFragmentManager().findFragmentByTag(tabTag(1));
                Objects.requireNonNull(fragment);
                // The Handler is bound to the calling thread's looper, so MainUiRunnable runs on
                // that thread about 10 ms later, after the current pass returns.
                new Handler().postDelayed(new MainUiRunnable(fragment), 10L);
                break;

            case 2:
                MainInfoFragment infoFragment = (MainInfoFragment) getChildFragmentManager().findFragmentByTag(tabTag(2));
                // the info tab's views are set up on its first display only
                if (!infoFragment.active) {
                    infoFragment.active = true;
                    ((Button) (infoFragment.rootView = infoFragment.getView()).findViewById(R.id.fare_button))
                            .setOnClickListener(new FareInfoClickListener(infoFragment));
                    ((Button) infoFragment.rootView.findViewById(R.id.ticketing_button))
                            .setOnClickListener(new TicketingClickListener(infoFragment));
                    ((Button) infoFragment.rootView.findViewById(R.id.lines_button))
                            .setOnClickListener(new LinesOpenListener(infoFragment));
                    // The gallery keeps a 666:500 shape scaled to the screen width, e.g. a width
                    // of 1080 px gives a scale of about 1.6216 and a height of (int) 810.8 = 810
                    // px. The width is also stored in the static displayWidth.
                    Double scale = (MainInfoFragment.displayWidth = infoFragment.getResources().getDisplayMetrics().widthPixels) / 666.0;
                    int galleryHeight = Double.valueOf(scale.doubleValue() * 500.0).intValue();
                    try {
                        // Without "img_info" the images left in the static field from an earlier
                        // call are kept and re-sorted.
                        if (AppState.metroData.getJSONObject("metro").has("img_info")) {
                            MainInfoFragment.images = AppState.metroData.getJSONObject("metro").getJSONArray("img_info");
                        }
                        MainInfoFragment.images = MainInfoFragment.sortByPos(MainInfoFragment.images);
                        infoFragment.galleryAdapter = infoFragment.new ImagePagerAdapter(infoFragment.getChildFragmentManager());
                        (infoFragment.galleryPager = (ViewPager) infoFragment.rootView.findViewById(R.id.galleryPager))
                                .setAdapter(infoFragment.galleryAdapter);
                        // Keeps up to 3 gallery pages on each side of the shown one alive.
                        infoFragment.galleryPager.setOffscreenPageLimit(3);
                        infoFragment.galleryPager.setLayoutParams(new LinearLayout.LayoutParams(MainInfoFragment.displayWidth, galleryHeight));
                        UnderlinePageIndicator indicator = (UnderlinePageIndicator) infoFragment.rootView.findViewById(R.id.indicators);
                        // With fading off, the underline stays visible instead of fading out after
                        // paging stops.
                        indicator.setFades(false);
                        indicator.setViewPager(infoFragment.galleryPager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Images are read again and passed through sortByPos on every display, and
                // then the adapter is told to refresh.
                try {
                    if (AppState.metroData.getJSONObject("metro").has("img_info")) {
                        MainInfoFragment.images = AppState.metroData.getJSONObject("metro").getJSONArray("img_info");
                    }
                    MainInfoFragment.images = MainInfoFragment.sortByPos(MainInfoFragment.images);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                infoFragment.galleryAdapter.notifyDataSetChanged();
                break;
            case 3:
                // The same null/true flag pattern as tab 2: views, sensors and markers are built
                // once, while orientation, location and camera handling below runs on every
                // display.
                ArFragment arFragment = (ArFragment) getChildFragmentManager().findFragmentByTag(tabTag(3));

                // the AR tab's views and station markers are set up on its first display only
                if (!arFragment.uiInitialized) {
                    arFragment.uiInitialized = true;
                    View view = arFragment.getView();
                    arFragment.context = arFragment.getContext();
                    arFragment.locationManager = (LocationManager) arFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
                    (arFragment.orientationProvider = new OrientationProvider(arFragment.getContext().getApplicationContext(), arFragment))
                            .configure(0.5, 10.0, 10.0);
                    // 300 × 65 dp converted to pixels for the current density, e.g. at a density
                    // of 2.0 each marker is 600 × 130 px.
                    arFragment.markerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0F, arFragment.getResources().getDisplayMetrics());
                    arFragment.markerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0F, arFragment.getResources().getDisplayMetrics());
                    arFragment.statusText = (TextView) view.findViewById(R.id.notInRange);
                    arFragment.frame = (FrameLayout) view.findViewById(R.id.frame);
                    arFragment.overlay = (FrameLayout) view.findViewById(R.id.overlay);
                    RadarView radar = (RadarView) view.findViewById(R.id.radar);
                    arFragment.radarView = radar;
                    radar.fragment = arFragment;
                    radar.setClickable(true);
                    arFragment.radarView.setOnTouchListener(new DebugLongPressListener(arFragment));
                    arFragment.contentLayout = (LinearLayout) view.findViewById(R.id.display);
                    arFragment.markersLayout = (FrameLayout) view.findViewById(R.id.markers);
                    arFragment.distanceSeekBar = (SeekBar) view.findViewById(R.id.distanceChange);
                    arFragment.distanceText = (TextView) view.findViewById(R.id.km);
                    arFragment.distanceSeekBar.setOnSeekBarChangeListener(new SeekBarListener(arFragment));
                    arFragment.displayMetrics = new DisplayMetrics();
                    arFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(arFragment.displayMetrics);
                    arFragment.screenWidth = arFragment.displayMetrics.widthPixels;
                    // Markers are built only if the list does not exist yet, so a later pass with
                    // uiInitialized false does not add a second set.
                    if (arFragment.pins == null) {
                        arFragment.pins = new ArrayList<>();
                        try {
                            Iterator<String> iterator = AppState.metroData.getJSONObject("metro").getJSONObject("stations")
                                    .keys();
                            StationClickListener clickListener = new StationClickListener(arFragment);
                            HashSet<String> seenCoordinates = new HashSet<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations")
                                        .getJSONObject(key);
                                // Stations with an empty name get neither a marker nor a chance to
                                // become the center.
                                if (station.getString("station_name").length() > 0) {
                                    double lat = station.getDouble("lat");
                                    double lon = station.getDouble("lon");
                                    // without a center yet, the first named station becomes it
                                    if (AppState.centerLat == 0.0 && AppState.centerLon == 0.0) {
                                        AppState.centerLat = lat;
                                        AppState.centerLon = lon;
                                    }
                                    // The center check above runs first, so a station with a zero
                                    // latitude or longitude can still become the center while
                                    // getting no marker.
                                    if (lat != 0.0 && lon != 0.0) {
                                        // The key is built from the raw strings, so values such as
                                        // "52.37" and "52.370" count as different coordinates.
                                        String coordinates = station.getString("lat") + ","
                                                + station.getString("lon");
                                        // stations sharing coordinates get a single marker
                                        if (!seenCoordinates.contains(coordinates)) {
                                            seenCoordinates.add(coordinates);
                                            StationInfoPanel marker = new StationInfoPanel(arFragment.getContext());
                                            marker.setBg(-2130706433);
                                            // The station id stored as the tag is what
                                            // StationClickListener posts as "open.<id>" when the
                                            // bubble is tapped.
                                            marker.bubbleLayout.setTag(station.getString("station_id"));
                                            (marker.location = new Location("")).setLatitude(lat);
                                            marker.location.setLongitude(lon);
                                            marker.setTitle(arFragment.distanceFormatter.getLocalizedName(station, "station_name"));
                                            arFragment.distanceFormatter.loadLanguage();
                                            // The order of the replacements matters: "A/|B|C"
                                            // becomes "A/B C", while doing the "|" step first
                                            // would give "A/ B C". An empty English name clears
                                            // the subtitle.
                                            if (station.getString("station_name_en").length() > 0) {
                                                marker.setSubtitle(station.getString("station_name_en")
                                                        .replace("/|", "/").replace("|", " "));
                                            } else {
                                                marker.setSubtitle(null);
                                            }
                                            // New markers start hidden, with their buttons hidden
                                            // too.
                                            marker.setVisibility(View.GONE);
                                            marker.buttonsLayout.setVisibility(View.GONE);
                                            marker.bubbleParams = new FrameLayout.LayoutParams(arFragment.markerWidth, arFragment.markerHeight);
                                            marker.bubbleLayout.setClickable(true);
                                            marker.bubbleLayout.setOnClickListener(clickListener);
                                            marker.setLayoutParams(marker.bubbleParams);
                                            arFragment.pins.add(marker);
                                            arFragment.markersLayout.addView(marker);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, such as a station without one of the fields read above,
                            // ends the loop; markers already added stay in pins and in the layout.
                            e.printStackTrace();
                        }
                    }
                    // bringChildToFront moves the child to the last index, which draws it above
                    // the frame's other children.
                    arFragment.frame.bringChildToFront(arFragment.overlay);
                }
                // The orientation provider is started on every display of the AR page.
                arFragment.orientationProvider.start();
                boolean locationGranted = ContextCompat.checkSelfPermission(arFragment.context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean cameraGranted = ContextCompat.checkSelfPermission(arFragment.context,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (locationGranted && cameraGranted) {
                    try {
                        // GPS fixes are asked for at most every 10000 ms and 10 m, with the AR
                        // fragment as listener; a failure is logged and the code carries on with
                        // the cached location below.
                        arFragment.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 10.0F, arFragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // getLastKnownLocation can return null, which is stored in
                    // AppState.lastLocation and passed on unchanged.
                    arFragment.onLocationChanged(AppState.lastLocation = arFragment.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
                    try {
                        // The camera preview is created once per fragment and kept across
                        // displays.
                        if (arFragment.cameraView == null) {
                            CameraPreview cameraPreview = arFragment.cameraView = new CameraPreview(arFragment.getActivity()
                                    .getBaseContext());
                            arFragment.frame.addView(cameraPreview);
                            // Overlay and markers are moved to the front in this order after the
                            // preview is added, so the markers are drawn topmost and the camera
                            // image stays behind both.
                            arFragment.frame.bringChildToFront(arFragment.overlay);
                            arFragment.frame.bringChildToFront(arFragment.markersLayout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    HashSet<String> missingPermissions = new HashSet<>();
                    // request code: 1 = location, 2 = camera, 3 = both
                    int requestCode;
                    // Traced cases: only location missing gives 1; only camera missing first gives
                    // 3, then 2; both missing go 1, then 2, then 3 from the check below.
                    if (!locationGranted) {
                        missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        requestCode = 1;
                    } else {
                        requestCode = 3;
                    }
                    if (!cameraGranted) {
                        missingPermissions.add(Manifest.permission.CAMERA);
                        requestCode = 2;
                    }
                    if (!locationGranted && !cameraGranted) {
                        requestCode = 3;
                    }
                    Log.d("app", "enablePermissions: "
                            + Arrays.toString(missingPermissions.toArray(new String[missingPermissions.size()])));
                    // The request is made only once while permissionsRequested stays false, so
                    // showing the tab again does not repeat the system dialog; PermissionTimeout
                    // is scheduled 30000 ms later on the calling thread's looper.
                    if (!arFragment.permissionsRequested) {
                        ActivityCompat.requestPermissions(arFragment.getActivity(),
                                missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
                        arFragment.permissionsRequested = true;
                        new Handler().postDelayed(new PermissionTimeout(arFragment), 30000L);
                    }
                }
                break;
        }


    }

    /**
     * Delivered on the main thread, so the pager can be changed here directly. Texts other than
     * "showMap" and "showScheme", such as "open.<id>", cause no change here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelHolder busEvent) {

        String action = busEvent.text;

        String[] parts = action.split("\\.");

        if (action.equals("showMap")) {
            // The page is changed only when it differs; the call uses the default smooth scroll
            // and leads to onPageSelected, which hides the old page and loads the map.
            if (pager.getCurrentItem() != 1)
                pager.setCurrentItem(1);
        }

        if (action.equals("showScheme")) {
            if (pager.getCurrentItem() != 0)
                pager.setCurrentItem(0);
        }

    }

    /**
     * The lookups in hideTab and loadTab depend on this matching the tag FragmentPagerAdapter
     * gives each page: "android:switcher:", the pager's view id, a colon and the position.
     */
    public final String tabTag(int index) {
        return Utils.joinParts("android:switcher:", R.id.pager, ":", index);
    }
}
