/*
 * Hosts a five-page tab screen: a pager of child fragments driven by a BottomNavigationView and by
 * "tab.*" events from EventBus. Each page change made through the navigation items or the events
 * ends in onPageSelected, which calls deselectTab on the old page and selectTab on the new one,
 * with currentTab holding the selected page in between. Those two methods find the page fragment
 * by the adapter's tag and reach into its fields to reset it or to set it up lazily; for the AR
 * page that means the orientation sensor, GPS, camera and permission requests. onPause and
 * onResume run the same pair on the current page.
 */
package com.dordafen.travel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordafen.metro.CameraPreview;
import com.dordafen.metro.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import orientation.OrientationProvider;

public class TravelTabFragment extends Fragment {
    public MyApplication app;
    /**
     * Index of the selected page, 0 to 4; written only in onPageSelected and read by onPause and
     * onResume to release or restore that page.
     */
    public int currentTab = 0;
    public DeactivatedViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    public TravelTabFragment.TabPagerAdapter pagerAdapter;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        app = (MyApplication)getContext().getApplicationContext();
        this.bottomNavigation = getView().findViewById(com.dordafen.travel.amsterdam.R.id.navigation);

        pagerAdapter = new TravelTabFragment.TabPagerAdapter(getChildFragmentManager());
        this.viewPager = getView().findViewById(com.dordafen.travel.amsterdam.R.id.pager);
        this.viewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 4 on each side keeps every page fragment alive, so selectTab
        // and deselectTab can always look one up by its tag.
        this.viewPager.setOffscreenPageLimit(4);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Without this guard the same page would be deselected and then reselected, for
                // example releasing and restarting the AR camera.
                if (currentTab == position) {
                    // In case scrolled to the same page we're on
                    return;
                }
                // Deselect must run before currentTab is overwritten, since it needs the old
                // index.
                deselectTab(currentTab);
                currentTab = position;
                selectTab(currentTab);

                // Entering the map page also broadcasts a "location" event to other subscribers.
                if(position == 1) {
                    EventBus.getDefault().post(new EventMessage("location"));
                }
            }
        });

        // Navigation items switch pages without smooth scrolling; the pager listener above then
        // does the deselect/select work, so nothing else is needed here. Returning true marks the
        // tapped item as selected.
        this.bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case com.dordafen.travel.amsterdam.R.id.navigation_home:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case com.dordafen.travel.amsterdam.R.id.navigation_map:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case com.dordafen.travel.amsterdam.R.id.navigation_search:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case com.dordafen.travel.amsterdam.R.id.navigation_fav:
                        viewPager.setCurrentItem(3, false);
                        break;
                    case com.dordafen.travel.amsterdam.R.id.navigation_ar:
                        viewPager.setCurrentItem(4, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Releases the current page, which for AR means the sensor, GPS updates and camera view,
        // until onResume selects it again.
        deselectTab(this.currentTab);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restores whatever deselectTab released in onPause, for the same page.
        selectTab(this.currentTab);
        // Called on every resume, not only on the first one.
        app.checkUpdate();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.activity_travel_tab_bar, container, false);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Register with the event bus only once
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Kept registered while stopped, so tab events posted on the way back still arrive.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, as it touches views. Each "tab.*" name moves the pager to its page
     * and sets the matching navigation item, so the bottom bar stays in step when the change comes
     * from elsewhere; any other event name changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if((event.name).equals("tab.home")) {
            this.viewPager.setCurrentItem(0);
            this.bottomNavigation.setSelectedItemId(com.dordafen.travel.amsterdam.R.id.navigation_home);
        }

        if((event.name).equals("tab.map")) {
            this.viewPager.setCurrentItem(1);
            this.bottomNavigation.setSelectedItemId(com.dordafen.travel.amsterdam.R.id.navigation_map);
        }

        if((event.name).equals("tab.search")) {
            this.viewPager.setCurrentItem(2);
            this.bottomNavigation.setSelectedItemId(com.dordafen.travel.amsterdam.R.id.navigation_search);
        }

        if((event.name).equals("tab.fav")) {
            this.viewPager.setCurrentItem(3);
            this.bottomNavigation.setSelectedItemId(com.dordafen.travel.amsterdam.R.id.navigation_fav);
        }

        if((event.name).equals("tab.ar")) {
            this.viewPager.setCurrentItem(4);
            this.bottomNavigation.setSelectedItemId(com.dordafen.travel.amsterdam.R.id.navigation_ar);
        }
    }

    /**
     * getCount() must stay equal to the number of branches in getItem(); any other position gets an empty
     * Fragment.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called by the adapter to create a page; position 0 is home, 1 map, 2 search, 3 favorites
         * and 4 AR, matching the order used by the navigation listener and by selectTab and
         * deselectTab.
         */
        @Override
        public final Fragment getItem(int position) {
            if (position == 0) {
                return new TabMainFragment();
            } else if (position == 1) {
                return new TabMap();
            } else if (position == 2) {
                return new SearchFragment();
            } else if (position == 3) {
                return new FavoritesFragment();
            } else if (position == 4) {
                return new ArFragment();
            }
            return new Fragment();
        }

        @Override
        public final int getCount() {
            return 5;
        }
    }

    /**
     * Lookup key for a page's child fragment, built from the prefix, the pager's id and the
     * position; selectTab and deselectTab only find a fragment when this matches the tag under
     * which the adapter stored that page.
     */
    public final String tabTag(int position) {
        return Utils.joinParts("android:switcher:", com.dordafen.travel.amsterdam.R.id.pager, ":", position);
    }

    /**
     * Undoes per-page state when leaving a page. Each case casts the fragment to that page's type,
     * so a position must map to the same class as in getItem.
     */
    public final void deselectTab(int position) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(this.tabTag(position));
        switch (position) {
            case 0:
                break;
            case 1:
                TabMap mapFragment = (TabMap)fragment;
                assert mapFragment != null;
                // The route-loading flag is cleared only when the map was in favorites-only mode;
                // the mode itself is always switched off on leaving.
                if (mapFragment.favoritesOnly) {
                    mapFragment.routeLoading = false;
                }
                mapFragment.favoritesOnly = false;
                break;
            case 2:
                SearchFragment searchFragment = (SearchFragment)fragment;
                assert searchFragment != null;
                searchFragment.searchView.clearFocus();
                break;
            case 3:
                FavoritesFragment favoritesFragment = (FavoritesFragment)fragment;
                assert favoritesFragment != null;
                break;
            case 4:

                ArFragment arFragment = (ArFragment) fragment;
                assert arFragment != null;
                // Stops the orientation provider, stops GPS updates to the fragment, and detaches
                // the camera view. Setting arCamera to null is what makes selectTab create and add
                // a new preview the next time the AR page is shown.
                arFragment.arSupport.stop();
                arFragment.locationManager.removeUpdates(arFragment);
                arFragment.frame.removeView(arFragment.arCamera);
                arFragment.arCamera = null;
        }
    }

    /**
     * Prepares the page being shown. Home and AR get a transparent status bar; the others get the
     * primary dark color.
     */
    public final void selectTab(int position) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(this.tabTag(position));

        switch (position) {
            case 0:
                this.setStatusBarColor(true);
                break;
            case 1:
                this.setStatusBarColor(false);
                ((TabMap)fragment).refreshMapView();
                break;
            case 2:
                this.setStatusBarColor(false);
                SearchFragment searchFragment = (SearchFragment)fragment;
                assert searchFragment != null;
                // The search adapter is created only once, from searchArticles with an empty
                // query; after that the existing adapter is reused. The search view is expanded
                // and given focus on every visit.
                if(searchFragment.adapter == null) {
                    searchFragment.adapter = new ArticleListAdapter(searchFragment.getContext(), searchFragment.app.getDatabase().searchArticles(""));
                    searchFragment.recyclerView.setAdapter(searchFragment.adapter);
                }
                searchFragment.searchView.setIconifiedByDefault(false);
                searchFragment.searchView.setIconified(false);
                searchFragment.searchView.requestFocusFromTouch();

                break;
            case 3:
                this.setStatusBarColor(false);
                FavoritesFragment favoritesFragment = (FavoritesFragment)fragment;
                assert favoritesFragment != null;
                // The favorites list is built only while adapter is null, so it holds the
                // favorites as they were at that moment. Each favorite is loaded from the
                // database, given a distance from the last known location, and kept only when its
                // show value is exactly 1; a null show is skipped.
                if(favoritesFragment.adapter == null) {
                    ArrayList<ArticleItem> articles = new ArrayList<>();
                    for (String favorite : MyApplication.getFavorites()) {
                        ArticleItem article = favoritesFragment.app.getDatabase().getArticle(favorite);
                        article.updateDistance(MyApplication.lastLocation);
                        if (article.show != null && article.show == 1) {
                            articles.add(article);
                        }
                    }
                    favoritesFragment.adapter = new ArticleListAdapter(favoritesFragment.getContext(), articles);
                    favoritesFragment.list.setAdapter(favoritesFragment.adapter);
                }
                break;
            case 4:
                this.setStatusBarColor(true);
                ArFragment arFragment = (ArFragment) fragment;
                assert arFragment != null;
                // The initialized flag makes this block run once per fragment instance, on the
                // first time the AR page is selected rather than when its view is created.
                if (!arFragment.initialized) {
                    // One-time setup of the AR view
                    arFragment.app = (MyApplication) arFragment.getActivity().getApplication();
                    arFragment.initialized = true;
                    View view = arFragment.getView();
                    arFragment.context = arFragment.getContext();
                    arFragment.locationManager = (LocationManager) arFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
                    arFragment.arSupport = new OrientationProvider(arFragment.getContext().getApplicationContext(), arFragment);
                    arFragment.arSupport.configure(0.5, 10.0, 10.0);
                    // Dip units scale with density: at density 3.0, 300 dp gives
                    // 900 px and 85 dp gives 255 px.
                    arFragment.radarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0F, arFragment.getResources().getDisplayMetrics());
                    arFragment.markerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85.0F, arFragment.getResources().getDisplayMetrics());
                    arFragment.statusText = (TextView) view.findViewById(com.dordafen.travel.amsterdam.R.id.notInRange);
                    arFragment.frame = (FrameLayout) view.findViewById(com.dordafen.travel.amsterdam.R.id.frame);
                    arFragment.overlay = (FrameLayout) view.findViewById(com.dordafen.travel.amsterdam.R.id.overlay);
                    RadarView radarView = (RadarView) view.findViewById(com.dordafen.travel.amsterdam.R.id.radar);
                    arFragment.radarView = radarView;
                    radarView.setClickable(true);
                    // Makes the radar clickable and routes its touches to DebugLongPressListener.
                    arFragment.radarView.setOnTouchListener(new DebugLongPressListener(arFragment));

                    // The active tint is opaque white and the inactive one is the same white at a
                    // lower alpha; both are passed to each toggle listener so it can swap the
                    // tint.
                    int activeColor = Color.parseColor("#FFFFFF");
                    int inactiveColor = Color.parseColor("#4dFFFFFF");
                    Resources resources = arFragment.getContext().getResources();

                    // Places and activities start in the active state (white tint, more opaque
                    // background); entertainment, restaurants and hotels start inactive (faded
                    // tint, more transparent background). Each icon is looked up by drawable name
                    // at runtime and wrapped so it can be tinted on its own.
                    Drawable placesIcon = DrawableCompat.wrap(resources.getDrawable(resources.getIdentifier("places",
                            "drawable", arFragment.getContext().getPackageName())));
                    DrawableCompat.setTint(placesIcon, activeColor);
                    arFragment.placesButton = (ImageButton) view.findViewById(com.dordafen.travel.amsterdam.R.id.imageButton1);
                    arFragment.placesButton.setImageDrawable(placesIcon);
                    arFragment.placesButton.setBackgroundColor(Color.parseColor("#b70f2032"));
                    arFragment.placesButton.setOnClickListener(new PlacesFilterToggleListener(arFragment, placesIcon, activeColor, inactiveColor));

                    Drawable activitiesIcon = DrawableCompat.wrap(resources.getDrawable(resources.getIdentifier("activities",
                            "drawable", arFragment.getContext().getPackageName())));
                    DrawableCompat.setTint(activitiesIcon, activeColor);
                    arFragment.activitiesButton = (ImageButton) view.findViewById(com.dordafen.travel.amsterdam.R.id.imageButton2);
                    arFragment.activitiesButton.setImageDrawable(activitiesIcon);
                    arFragment.activitiesButton.setBackgroundColor(Color.parseColor("#b70f2032"));
                    arFragment.activitiesButton.setOnClickListener(new ActivitiesFilterToggleListener(arFragment, activitiesIcon, activeColor, inactiveColor));

                    Drawable entertainmentIcon = DrawableCompat.wrap(resources.getDrawable(resources.getIdentifier("entertainment",
                            "drawable", arFragment.getContext().getPackageName())));
                    DrawableCompat.setTint(entertainmentIcon, inactiveColor);
                    arFragment.entertainmentButton = (ImageButton) view.findViewById(com.dordafen.travel.amsterdam.R.id.imageButton3);
                    arFragment.entertainmentButton.setImageDrawable(entertainmentIcon);
                    arFragment.entertainmentButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
                    arFragment.entertainmentButton.setOnClickListener(new EntertainmentFilterToggleListener(arFragment, entertainmentIcon, activeColor, inactiveColor));

                    Drawable restaurantsIcon = DrawableCompat.wrap(resources.getDrawable(resources.getIdentifier("restaurants",
                            "drawable", arFragment.getContext().getPackageName())));
                    DrawableCompat.setTint(restaurantsIcon, inactiveColor);
                    arFragment.restaurantsButton = (ImageButton) view.findViewById(com.dordafen.travel.amsterdam.R.id.imageButton4);
                    arFragment.restaurantsButton.setImageDrawable(restaurantsIcon);
                    arFragment.restaurantsButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
                    arFragment.restaurantsButton.setOnClickListener(new RestaurantsFilterToggleListener(arFragment, restaurantsIcon, activeColor, inactiveColor));

                    Drawable hotelsIcon = DrawableCompat.wrap(resources.getDrawable(resources.getIdentifier("hotels",
                            "drawable", arFragment.getContext().getPackageName())));
                    DrawableCompat.setTint(hotelsIcon, inactiveColor);
                    arFragment.hotelsButton = (ImageButton) view.findViewById(com.dordafen.travel.amsterdam.R.id.imageButton5);
                    arFragment.hotelsButton.setImageDrawable(hotelsIcon);
                    arFragment.hotelsButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
                    arFragment.hotelsButton.setOnClickListener(new HotelsFilterToggleListener(arFragment, hotelsIcon, activeColor, inactiveColor));

                    arFragment.radarContainer = (LinearLayout) view.findViewById(com.dordafen.travel.amsterdam.R.id.display);
                    arFragment.markersContainer = (FrameLayout) view.findViewById(com.dordafen.travel.amsterdam.R.id.markers);
                    arFragment.distanceSeekBar = (SeekBar) view.findViewById(com.dordafen.travel.amsterdam.R.id.distanceChange);
                    arFragment.distanceLabel = (TextView) view.findViewById(com.dordafen.travel.amsterdam.R.id.km);
                    arFragment.distanceSeekBar.setOnSeekBarChangeListener(new SeekBarListener(arFragment));
                    // Fills displayMetrics from the default display; viewWidth is the screen width
                    // in pixels.
                    arFragment.displayMetrics = new DisplayMetrics();
                    arFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(arFragment.displayMetrics);
                    arFragment.viewWidth = arFragment.displayMetrics.widthPixels;
                    // ArMarkerBuilder is posted to run 100 ms later on the handler of the current
                    // thread, rather than inside this setup.
                    new Handler().postDelayed(new ArMarkerBuilder(arFragment), 100L);
                    // Keeps the overlay above the other children of the frame.
                    arFragment.frame.bringChildToFront(arFragment.overlay);
                }
                // Runs on every selection, paired with stop() in deselectTab.
                arFragment.arSupport.start();

                // GPS and the camera start only when both are granted; otherwise the missing
                // ones are requested.
                boolean hasLocation = ContextCompat.checkSelfPermission(arFragment.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean hasCamera = ContextCompat.checkSelfPermission(arFragment.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (hasLocation && hasCamera) {
                    // GPS updates go to the fragment at most every 10000 ms and only after a move
                    // of at least 10 m.
                    arFragment.locationManager.requestLocationUpdates("gps", 10000L, 10.0F, arFragment);
                    // The passive provider's last location, which may be null, is stored as the
                    // app-wide last location and sent to the fragment at once, so it has a
                    // position before the first GPS fix.
                    arFragment.onLocationChanged(MyApplication.lastLocation = arFragment.locationManager.getLastKnownLocation("passive"));
                    // A preview is added only if none exists. A view added later draws on top, so
                    // markers and then the overlay are brought to the front again to stay above
                    // the camera.
                    if (arFragment.arCamera == null) {
                        arFragment.arCamera = new CameraPreview(arFragment.getActivity().getBaseContext());
                        arFragment.frame.addView(arFragment.arCamera);
                        arFragment.frame.bringChildToFront(arFragment.markersContainer);
                        arFragment.frame.bringChildToFront(arFragment.overlay);
                    }
                } else {
                    // Collects only the permissions not yet granted, so one call can ask for one
                    // or both.
                    HashSet<String> permissions = new HashSet<>();
                    if (!hasLocation) {
                        permissions.add("android.permission.ACCESS_FINE_LOCATION");
                    }
                    if (!hasCamera) {
                        permissions.add("android.permission.CAMERA");
                    }
                    // Request code: 1 = location missing, 2 = camera missing, 3 = both missing
                    int requestCode;
                    if (!hasLocation && !hasCamera) {
                        requestCode = 3;
                    } else if (!hasLocation) {
                        requestCode = 1;
                    } else {
                        requestCode = 2;
                    }
                    Log.d("app",
                            "enablePermissions: " + Arrays.toString(permissions.toArray(new String[permissions.size()])));
                    // The flag blocks repeated requests while it is set; a ResetFlagRunnable
                    // is posted to run 30000 ms later.
                    if (!arFragment.permissionsRequested) {
                        // All missing permissions are requested together under the request code
                        // chosen above.
                        ActivityCompat.requestPermissions(arFragment.getActivity(), permissions.toArray(new String[permissions.size()]), requestCode);
                        arFragment.permissionsRequested = true;
                        new Handler().postDelayed(new ResetFlagRunnable(arFragment), 30000L);
                    }
                }
        }
    }

    /**
     * True gives a fully transparent status bar; false uses colorPrimaryDark from resources.
     */
    public final void setStatusBarColor(boolean transparent) {
        Window window = getActivity().getWindow();
        if (transparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(getResources().getColor(com.dordafen.travel.amsterdam.R.color.colorPrimaryDark));
        }
    }
}
