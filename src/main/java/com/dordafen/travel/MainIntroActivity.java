/*
 * Hosts the app's two-page entry screen and, alongside it, in-app billing for one ad-removal
 * product and GPS location updates; the pager's first page is an animated tile intro and its
 * second is the main travel tab. Swiping past the intro sets the process-wide introShown flag,
 * asks for location and locks the pager on page 1, and later creations in the same process go
 * straight there. Billing connects in onCreate, then fetches product details and existing
 * purchases. An acknowledged purchase is stored in shared preferences and announced on the
 * EventBus. Location fixes, permission outcomes and tab choices from new intents are likewise
 * passed on as EventBus messages.
 */
package com.dordafen.travel;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.*;
import com.android.billingclient.api.Purchase;
import java.util.Collections;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainIntroActivity extends LocalizedActivity implements LocationListener {

    /**
     * Static, so the pager is reachable without an activity reference; each onCreate replaces it
     * with the newly inflated view.
     */
    public static DeactivatedViewPager pager;
    public SectionsPagerAdapter pagerAdapter;
    /**
     * Set each time the adapter builds page 1, so it holds the latest TravelTabFragment the
     * adapter created.
     */
    public TravelTabFragment secondPageFragment;
    /**
     * Static, so it survives activity recreation within one process; once true, page 0 is built as
     * a blank fragment and the tile rotation stops at its next tick.
     */
    public static boolean introShown = false;

    /**
     * Keeps requestLocationUpdates from prompting more than once per activity instance; it is
     * never reset, so after a denial, later calls without the permission do nothing.
     */
    public boolean locationPermissionRequested = false;

    public LocationManager locationManager;

    public FirebaseAnalytics analytics;

    public BillingClient billingClient;
    public ProductDetails productDetails;
    /**
     * False until onBillingSetupFinished reports success; onResume and launchBillingFlow check it
     * before using the client.
     */
    public boolean billingReady = false;
    /**
     * Blocks a second billing flow; cleared when purchase updates arrive or when a new connection
     * finishes setup.
     */
    public boolean purchaseInProgress = false;
    public PurchaseListener acknowledgeListener;
    public PurchasesResponseListener purchasesResponseListener;
    public PurchasesUpdatedListener purchaseUpdateListener;

    /** The acknowledge listener; PurchaseCompletedRunnable reaches the activity through it. */
    public abstract class PurchaseListener implements AcknowledgePurchaseResponseListener {
        public final MainIntroActivity mainIntroActivity = MainIntroActivity.this;
    }

    /** The pager listener that ends the intro; IntroFinishRunnable reaches the activity through it. */
    public abstract class FinishListener implements ViewPager.OnPageChangeListener {
        public final MainIntroActivity mainIntroActivity = MainIntroActivity.this;
    }

    /** Locks the pager on page 1 and drops the intro page (page 0 becomes a blank Fragment). */
    public final void finishIntro() {
        pager.setCurrentItem(1, false);
        pager.setPagingEnabled(false);
        pagerAdapter.notifyDataSetChanged();
    }

    public final void requestLocationUpdates() {
        // Without fine location permission, the first call asks through the helper; the answer
        // arrives in onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (locationPermissionRequested) return;
            locationPermissionRequested = true;
            com.dordafen.metro.LocationPermissionHelper.checkLocationPermission(this);
        } else {
            //noinspection MissingPermission
            locationManager.requestLocationUpdates("gps", 60000, 300, this);
            // The passive provider's last fix is published at once, so listeners get a position
            // before the first GPS update; it is null when no fix is known, and that null is
            // passed on as well.
            MyApplication.lastLocation = locationManager.getLastKnownLocation("passive");
            onLocationChanged(MyApplication.lastLocation);
        }
    }

    public final void handlePurchase(Purchase purchase) {
        // a raw state of 4 is pending, anything else counts as purchased
        int purchaseState = purchase.getPurchaseState();
        // 1 is the library's purchased state; every other state is ignored here.
        if (purchaseState == 1) {
            Log.d("billing ---> ", purchase.getOriginalJson());
            // Only purchases whose JSON names the ad-removal product are handled.
            if (!purchase.getOriginalJson().contains("travelguide_remove_ads")) {
                return;
            }
            // An unacknowledged purchase is only acknowledged in this pass and its entitlement is
            // not stored yet; the response goes to acknowledgeListener.
            if (!purchase.isAcknowledged()) {
                String token = purchase.getPurchaseToken();
                if (token == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }

                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                BillingClient client = billingClient;
                PurchaseListener listener = acknowledgeListener;
                client.acknowledgePurchase(params, listener);
            } else {
                // commit writes synchronously, so the flag is on disk before the event reaches
                // subscribers.
                MyApplication.prefsEditor.putBoolean("removeadspurchased", true);
                MyApplication.prefsEditor.commit();
                EventBus.getDefault().post(new EventMessage("removeadspurchased"));
            }
        }
    }

    /**
     * There are always exactly two pages, and getCount() must stay in step with the section_count of 2.
     */
    public final class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Page 0 is a blank fragment once the intro has been shown.
            if (position == 0) {
                if (introShown) {
                    return new androidx.fragment.app.Fragment();
                }
                Fragment fragment = new IntroFragment();
                Bundle args = new Bundle();
                // section_number is always 0 here.
                args.putInt("section_number", position);
                args.putInt("section_count", 2);
                fragment.setArguments(args);
                return fragment;
            } else {
                // Page 1 is created anew whenever the adapter asks for it, and the field tracks
                // the newest instance.
                secondPageFragment = new TravelTabFragment();
                return secondPageFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public static class IntroFragment extends androidx.fragment.app.Fragment {

        public Handler handler;
        public View rootView;

        /**
         * A permutation of the 15 tile indexes; the rotation flips tiles in this order, and the
         * order is reshuffled after each full cycle.
         */
        public int[] imageOrder = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14};

        /**
         * Fisher-Yates shuffle in place: walking i from the end down to 1, each slot swaps with a
         * random slot in 0..i. With length 15 the first pick is among 15 slots and the next among
         * 14; arrays of length 0 or 1 are left unchanged.
         */
        public static void shuffle(int[] ar)
        {
            Random rnd = new Random();
            for (int i = ar.length - 1; i > 0; i--)
            {
                int index = rnd.nextInt(i + 1);
                // Simple swap
                int tmp = ar[index];
                ar[index] = ar[i];
                ar[i] = tmp;
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_intro, container, false);

            try {
                // Views img0..img14 get bitmaps decoded from assets img/0.png..img/14.png. An
                // IOException stops the loop and skips the handler setup below, so handler stays
                // null and startRotation never posts.
                for (int i = 0; i < 15; i++) {
                    int resID = getResources().getIdentifier("img" + i , "id", view.getContext().getPackageName());
                    final InputStream stream = view.getContext().getAssets().open("img/" + i + ".png");
                    ImageView img = (ImageView) view.findViewById(resID);
                    img.setImageBitmap(BitmapFactory.decodeStream(stream));
                    stream.close();
                }

                // Bound to the main looper because the runnable touches views and starts
                // animators.
                handler = new Handler(view.getContext().getApplicationContext().getMainLooper());
                rootView = view;
                shuffle(imageOrder);

                startRotation();

            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return view;
        }

        @Override
        public final void onStart() {
            super.onStart();
            startRotation();
        }

        @Override
        public final void onStop() {
            // Removing every pending callback stops the rotation loop. onStart posts a new loop starting
            // from step 0.
            super.onStop();
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }

        public final void startRotation() {
            try {
                // When StateFlags.flag is true the loop is not started; an exception from the
                // check is ignored and the loop starts.
                if (StateFlags.flag.get()) return ;
            } catch (Exception ex) {}

            if (handler == null || rootView == null) return;
            // onCreateView and onStart both start the loop: only the latest one runs
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                int step = 0;
                @Override
                public void run() {
                    // Checked on each tick, so once introShown is set the loop ends at the next
                    // tick without reposting.
                    if (introShown) return;
                    Log.d("intro","intro");
                    Float angle2 = 0.0f;
                    Float angle1 = -90.0f;
                    int i = step;

                    // Steps 0-14 turn each tile in imageOrder from 0 to -90 degrees, and steps
                    // 15-29 turn the same tiles, in the same order, from 90 back to 0. For
                    // example, step 17 turns the tile at imageOrder[2].
                    if (step >= 15) {
                        angle2 = 90.0f;
                        angle1 = 0.0f;
                        i = imageOrder[step - 15];
                    } else {
                        i = imageOrder[step];
                    }
                    int imageId = getResources().getIdentifier("limg" + i, "id", rootView.getContext().getPackageName());
                    LinearLayout lay = (LinearLayout) rootView.findViewById(imageId);
                    // Brought to the front so the turning tile draws over its neighbours.
                    lay.bringToFront();
                    ObjectAnimator flip = ObjectAnimator.ofFloat(lay, "rotationY", angle2, angle1);
                    // A 700 ms turn within a 1500 ms tick, so each flip ends before the next one
                    // starts.
                    flip.setDuration(700);
                    flip.setInterpolator(new AccelerateDecelerateInterpolator());
                    flip.start();
                    step ++;
                    // After 30 ticks (45 seconds at 1500 ms each) every tile has gone out and
                    // back, and the order is reshuffled for the next cycle.
                    if (step >= 30) {
                        step = 0;
                        shuffle(imageOrder);
                    }
                    handler.postDelayed(this, 1500);
                }
            }, 1500);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
        }

        @Override
        public final void onDestroyView() {
            super.onDestroyView();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An activity that returns a "result" extra of "premium" starts the purchase flow; any
        // other result, or no data, is ignored.
        if (data != null) {
            String result = data.getStringExtra("result");
            if (result != null && result.equals("premium")) {
                launchBillingFlow();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes purchases on each return to the foreground, but only after setup has
        // succeeded; before that, startBillingConnection queries them itself.
        if (billingReady) queryPurchases();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(com.dordafen.travel.amsterdam.R.layout.activity_travel_main_intro);

        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        // These steps let the layout draw under a transparent status bar.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View decorView = w.getDecorView();
        if (SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        w.setStatusBarColor(Color.TRANSPARENT);

        // The listeners are built before the billing client because the builder and handlePurchase
        // use them. The acknowledge response is posted to the main thread whatever its result
        // code.
        acknowledgeListener = new PurchaseListener() {
            @Override
            public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                new Handler(Looper.getMainLooper()).post(new PurchaseCompletedRunnable(this));
            }
        };

        purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // 0 is the library's OK code; an empty list stores the ad-removal flag as false.
                if (billingResult.getResponseCode() == 0 && list != null) {
                    if (list.size() == 0) {
                        MyApplication.prefsEditor.putBoolean("removeadspurchased", false);
                        MyApplication.prefsEditor.commit();
                    }
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        };

        purchaseUpdateListener = new PurchasesUpdatedListener() {
            @Override
            public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == 0 && list != null) {
                    if (list.size() == 0) {
                        MyApplication.prefsEditor.putBoolean("removeadspurchased", false);
                        MyApplication.prefsEditor.commit();
                    }
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                analytics.logEvent("purchase_canceled", null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                analytics.logEvent("purchase_denied", null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                // Reached on every outcome, so a new billing flow can start afterwards.
                purchaseInProgress = false;
            }
        };

        // Pending purchases are enabled, so handlePurchase can receive purchases that are not in
        // the purchased state, and it skips them.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseUpdateListener).enablePendingPurchases().build();

        // Needs billingClient assigned first, because the setup callback uses it.
        startBillingConnection();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        pager = (DeactivatedViewPager) findViewById(com.dordafen.travel.amsterdam.R.id.container);
        pager.setAdapter(pagerAdapter);

        pager.setPagingEnabled(true);
        // A limit of 4 exceeds the two pages, so both fragments stay attached while the user
        // swipes.
        pager.setOffscreenPageLimit(4);

        pager.addOnPageChangeListener(new FinishListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                int current = pager.getCurrentItem();

                // This fires only once per process. introShown is set before the delayed runnable
                // so that getItem, called after the pager is reset, returns the blank page 0.
                if (state == ViewPager.SCROLL_STATE_IDLE && current > 0 && !introShown) {
                    pager.setCurrentItem(1, true);
                    introShown = true;

                    // Location is first requested only when the user leaves the intro.
                    requestLocationUpdates();

                    // The 300 ms delay lets the smooth scroll to page 1 begin before
                    // IntroFinishRunnable runs; the runnable gets this listener and, through it,
                    // the activity.
                    new Handler().postDelayed(new IntroFinishRunnable(this), 300);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // A recreated activity in a process that already showed the intro skips it. The pager is
        // locked on page 1 now and again after 300 ms, when notifyDataSetChanged lets the adapter
        // replace page 0 with the blank fragment.
        if (introShown) {
            pager.setCurrentItem(1);
            pager.setPagingEnabled(false);
            requestLocationUpdates();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(1, false);
                    pager.setPagingEnabled(false);
                    pagerAdapter.notifyDataSetChanged();
                }
            }, 300);
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Stores the fix in the shared static and only announces it; subscribers read
        // MyApplication.lastLocation.
        MyApplication.lastLocation = location;
        EventBus.getDefault().post(new EventMessage("location"));
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent rather than the one that started the
        // activity.
        setIntent(intent);

        if (getIntent().getExtras() != null) {

            // The "menu" extra carries a bottom-navigation item id, and each known id is posted as
            // a tab event; -1 or an unknown id posts nothing.
            int menu = getIntent().getExtras().getInt("menu", -1);
            Log.d("main", "onNewIntent: " + menu);

            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_home) {
                EventBus.getDefault().post(new EventMessage("tab.home"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_map) {
                EventBus.getDefault().post(new EventMessage("tab.map"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_search) {
                EventBus.getDefault().post(new EventMessage("tab.search"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_fav) {
                EventBus.getDefault().post(new EventMessage("tab.fav"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_ar) {
                EventBus.getDefault().post(new EventMessage("tab.ar"));
            }
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The home (up) button closes the activity; super is called in every case.
            if (id == android.R.id.home) {
                finish();
            }
        } catch (Exception ex) {}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Codes 1 and 3 are treated as location requests. The permission is checked again instead
        // of reading grantResults, so a grant from any source counts.
        if (requestCode == 1 || requestCode == 3) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Bundle args = new Bundle();
                // finish=true is passed to the info dialog that is shown when location stays
                // denied.
                args.putBoolean("finish", true);
                com.dordafen.metro.LocationPermissionHelper.LocationInfoDialog dialogFragment = new com.dordafen.metro.LocationPermissionHelper.LocationInfoDialog();
                dialogFragment.setArguments(args);
                dialogFragment.show(this.getSupportFragmentManager(), "dialog");
            } else {
                // The permission is now granted, so this call takes the branch that starts GPS
                // updates.
                requestLocationUpdates();
            }
        }
        if (requestCode == 2) {
            // Posts cameraPermission.1 when the camera permission is held, otherwise
            // cameraPermission.0.
            String cameraEvent = "cameraPermission.0";
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && requestCode != 3) {
                cameraEvent = "cameraPermission.1";
            }
            EventBus.getDefault().post(new EventMessage(cameraEvent));
        }
    }

    public final void launchBillingFlow() {
        // Without a connection or product details, the call only reconnects; the user must trigger
        // it again after setup has completed.
        if (!billingReady || productDetails == null) {
            startBillingConnection();
            return;
        }
        if (purchaseInProgress) return;
        purchaseInProgress = true;

        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productDetailsParams)).build();
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        Log.d("billing", billingResult.toString());
    }

    public final void queryPurchases() {
        final BillingClient client = billingClient;
        final PurchasesResponseListener listener = purchasesResponseListener;
        // Only one-time in-app products are queried, and the results go to
        // purchasesResponseListener.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener);
    }

    public final void startBillingConnection() {
        // Cleared first so that no caller uses the client while the new connection is being set
        // up.
        billingReady = false;
        BillingClientStateListener listener = (new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup result clears an in-progress purchase, so a flow cut off by a lost
                // connection does not block the next attempt.
                purchaseInProgress = false;
                if (billingResult.getResponseCode() == 0) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId("travelguide_remove_ads").setProductType("inapp").build();
                    QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build();

                    BillingClient client = billingClient;
                    ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
                        @Override
                        public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            Log.d("billing", billingResult.toString());
                            Log.d("billing", list.toString());

                            if (list.size() > 0) {
                                // The first detail returned is kept; the query asks only for the
                                // ad-removal product.
                                productDetails = list.get(0);
                            }
                        }
                    };
                    client.queryProductDetailsAsync(productDetailsParams, listener);

                    queryPurchases();

                    // Set right after both queries are sent, before their answers arrive, which is
                    // why launchBillingFlow also checks productDetails.
                    billingReady = true;
                }
            }

        });
        // Setup results arrive asynchronously in the listener above.
        billingClient.startConnection(listener);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // the GPS updates that requestLocationUpdates asked for end with the activity
        if (locationManager != null) locationManager.removeUpdates(this);
    }

}
