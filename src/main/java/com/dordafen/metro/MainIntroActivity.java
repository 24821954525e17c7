/*
 * Hosts a two-page pager whose second page is a TabBarFragment, and keeps the shared route state
 * in AppState alive across stops. onPause writes the route list, both stations, their ids and the
 * selected index to preferences. onStart reads them back into AppState, wipes the stored copy and,
 * after 300 ms, replays the stations as bus events. A favourite returned for request 111 replaces
 * that state instead, and routeResultPending tells the next onStart to leave it alone. Permission
 * results are turned into status strings for EnumNames.attachListener.
 */
package com.dordafen.metro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordafen.travel.DeactivatedViewPager;
import com.dordafen.travel.amsterdam.R;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainIntroActivity extends LocaleActivity {
    /**
     * Static so the page-change listener and the delayed runnables can reach it; it holds the
     * pager of the most recently created instance.
     */
    public static DeactivatedViewPager viewPager;
    /**
     * Static and starting true, so it survives across instances in one process. In this class it
     * is only ever set to true, and while it is true the snap-back in the page listener stays off.
     */
    public static boolean introPending = true;
    public RoutePagerAdapter pagerAdapter;
    /**
     * Set when a favourite result for request 111 was handled. The next onStart then keeps the
     * state that result put in AppState instead of overwriting it from preferences, and clears the
     * flag.
     */
    public boolean routeResultPending = false;

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 carries an extra "fav". An empty string means no favourite was chosen, so
        // only the completion event is sent; otherwise it is a key into AppState.favorites.
        if (requestCode == 111) {
            if (null != data) {
                String favKey = data.getStringExtra("fav");
                if (favKey.length() == 0) {
                    (new Handler()).postDelayed(new RouteCompletedRunnable(), 300L);
                    this.routeResultPending = true;
                } else {
                    Log.d("fav", favKey);

                    try {
                        // The favourite becomes the only route: both stations and their ids are
                        // copied into AppState, the list is reset to this one route and index 0 is
                        // selected before "datachanged" is posted.
                        Route route = new Route();
                        route.fromJson(AppState.favorites.getJSONObject(favKey));
                        AppState.fromStationId = route.from.getString("station_id");
                        AppState.toStationId = route.to.getString("station_id");
                        AppState.fromStation = route.from;
                        AppState.toStation = route.to;
                        AppState.items.clear();
                        AppState.items.add(route);
                        AppState.selectedIndex = 0;
                        EventBus.getDefault().post(new LabelHolder("datachanged"));
                        Handler handler = new Handler();
                        // ResultRouteRunnable later pushes the new station ids to the toolbar as
                        // setFrom/setTo events, followed by the completion event.
                        handler.postDelayed(new ResultRouteRunnable(), 300L);
                        // Set only after the favourite has loaded. If loading throws, the flag
                        // keeps its value and onStart restores from preferences as usual.
                        this.routeResultPending = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_intro);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.pagerAdapter = new RoutePagerAdapter(this.getSupportFragmentManager());
        viewPager = (DeactivatedViewPager) this.findViewById(R.id.container);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setPagingEnabled(true);
        // With only two pages, this limit keeps both fragments attached.
        viewPager.setOffscreenPageLimit(4);
        // When state 0 is reported while the current item is past 0 and no intro is pending,
        // the pager is sent back to page 1. Paging is locked again 300 ms later.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public final void onPageScrollStateChanged(int state) {
                int current = MainIntroActivity.viewPager.getCurrentItem();
                // Snap back to the route page once the pager settles away from it
                if (state == ViewPager.SCROLL_STATE_IDLE && current > 0 && !MainIntroActivity.introPending) {
                    MainIntroActivity.viewPager.setCurrentItem(1, true);
                    MainIntroActivity.introPending = true;
                    (new Handler()).postDelayed(new Runnable() {
                        public final void run() {
                            MainIntroActivity.viewPager.setCurrentItem(1, false);
                            MainIntroActivity.viewPager.setPagingEnabled(false);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }, 300L);
                }

            }

            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public final void onPageSelected(int position) {
            }
        });
        // On a fresh start the route page is shown and swiping is locked. The same jump is
        // repeated without animation 300 ms later, and then the adapter is refreshed.
        if (introPending) {
            viewPager.setCurrentItem(1);
            viewPager.setPagingEnabled(false);
            (new Handler()).postDelayed(new Runnable() {
                public final void run() {
                    MainIntroActivity.viewPager.setCurrentItem(1, false);
                    MainIntroActivity.viewPager.setPagingEnabled(false);
                    pagerAdapter.notifyDataSetChanged();
                }
            }, 300L);
        }

    }

    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() calls see this one rather than the one
        // that first created the activity.
        this.setIntent(intent);
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() does not stop the fall-through; super still receives the item.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public final void onPause() {
        // Routes are joined with "~~~" as the separator, which onStart splits on. For example, two
        // routes give "{...}~~~{...}" and one route gives its JSON alone.
        String out = "";

        for (Route r : AppState.items) {
            String json = r.toJson().toString();
            if (out.length() > 0) {
                out = out + "~~~";
            }
            out = out + json;
        }

        AppState.prefsEditor.putString("allstr", out);
        AppState.prefsEditor.putString("stationFrom", AppState.fromStation.toString());
        AppState.prefsEditor.putString("stationTo", AppState.toStation.toString());
        AppState.prefsEditor.putString("from", AppState.fromStationId);
        AppState.prefsEditor.putString("to", AppState.toStationId);
        AppState.prefsEditor.putInt("currentRoute", AppState.selectedIndex);
        // commit() writes synchronously, so the stored state is already in place when onStart
        // reads it back.
        AppState.prefsEditor.commit();
        super.onPause();
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 and 3 both report the location permission: "locationPermission.1" when
        // fine location is granted, ".0" otherwise. Code 2 reports the camera permission the same
        // way.
        if (requestCode == 1 || requestCode == 3) {
            EnumNames.attachListener(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ? "locationPermission.0" : "locationPermission.1", EventBus.getDefault());
        }

        if (requestCode == 2) {
            EnumNames.attachListener(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && requestCode != 3
                    ? "cameraPermission.1" : "cameraPermission.0", EventBus.getDefault());
        }

    }

    public final void onStart() {
        super.onStart();
        String data;
        // Skipped when a favourite result has just filled AppState, so that state is not
        // overwritten by the older saved one.
        if (!this.routeResultPending) {
            try {
                AppState.items.clear();
                data = AppState.prefs.getString("allstr", "");
                // Lengths up to 3 include the empty default, and these leave the list empty. A
                // route whose JSON fails to parse is still added, as the Route on which fromJson
                // threw.
                if (data.length() > 3) {
                    String[] routes = data.split("~~~");
                    if (routes.length > 0) {
                        for (String route : routes) {
                            Route savedRoute = new Route();

                            try {
                                savedRoute.fromJson(new JSONObject(route));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AppState.items.add(savedRoute);
                        }
                    }
                }

                // Any exception from here on is swallowed, and the fields after it keep their old
                // values. The "{}" defaults give empty station objects when nothing was saved.
                AppState.fromStation = new JSONObject(AppState.prefs.getString("stationFrom", "{}"));
                AppState.toStation = new JSONObject(AppState.prefs.getString("stationTo", "{}"));
                data = AppState.prefs.getString("from", "");
                AppState.fromStationId = "" + data;
                data = AppState.prefs.getString("to", "");
                AppState.toStationId = "" + data;
                // -1 when nothing was saved; this value decides whether the delayed
                // SavedRouteRunnable below is posted.
                AppState.selectedIndex = AppState.prefs.getInt("currentRoute", -1);
                EventBus.getDefault().post(new LabelHolder("datachanged"));
            } catch (Exception ignored) {
            }
        }

        // The saved state is restored only once, so it is cleared right away
        data = "";
        // Because onPause writes everything again, the store holds data only between a pause and
        // the next start.
        AppState.prefsEditor.putStringSet("alldata", new HashSet());
        AppState.prefsEditor.putString("allstr", data);
        AppState.prefsEditor.putString("stationFrom", "{}");
        AppState.prefsEditor.putString("stationTo", "{}");
        AppState.prefsEditor.putString("from", "");
        AppState.prefsEditor.putString("to", "");
        AppState.prefsEditor.putInt("currentRoute", -1);
        AppState.prefsEditor.commit();
        // Replays a restored selection: after 300 ms, SavedRouteRunnable posts setFrom/setTo for
        // the restored ids and then the completion event.
        if (!this.routeResultPending && AppState.selectedIndex >= 0) {
            (new Handler()).postDelayed(new SavedRouteRunnable(), 300L);
        }

        this.routeResultPending = false;
        // When a last location is known, "getThere" is passed on 500 ms later through
        // GetThereRunnable.
        if (AppState.lastLocation != null) {
            (new Handler()).postDelayed(new GetThereRunnable(), 500L);
        }

    }

    public final void onResume() {
        super.onResume();
    }

    /**
     * Page 0 is a blank Fragment and page 1 a TabBarFragment. getCount() fixes the count at 2.
     */
    public final class RoutePagerAdapter extends FragmentPagerAdapter {
        public RoutePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position, so these instances are reused once created.
            return position == 0 ? new Fragment() : new TabBarFragment();
        }

        public final int getCount() {
            return 2;
        }
    }
}
