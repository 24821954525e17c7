package com.dordafen.travel;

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
import android.net.Uri;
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

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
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

import s5.s3_2;
import s5.u_2;
import s5.y3_2;

/**
 * Two-page pager with the intro first and the travel tab second. The activity also drives location
 * updates and the remove-ads purchase. It acts as its own LocationListener.
 */
public class MainIntroActivity extends LocalizedActivity implements LocationListener {

    /**
     * This is static, like introShown, so it is shared by every instance in the process and
     * outlives recreation.
     */
    public static DeactivatedViewPager pager;
    public SectionsPagerAdapter pagerAdapter;
    public TravelTabFragment secondPageFragment;
    /**
     * Once this is true, page 0 becomes an empty Fragment and the rotation loop stops reposting.
     */
    public static boolean introShown = false;

    /**
     * This limits the permission prompt to one request per activity instance. The granted path
     * does not check it.
     */
    public boolean locationPermissionRequested = false;

    public LocationManager locationManager;

    public FirebaseAnalytics analytics;

    public com.android.billingclient.api.a_2 billingClient;
    public com.android.billingclient.api.d_2 productDetails;
    public boolean billingReady = false;
    public boolean purchaseInProgress = false;
    public o2.b_2 acknowledgeListener;
    public o2.g_2 purchasesResponseListener;
    public o2.h_2 purchaseUpdateListener;

    /**
     * A nonzero result for fine location leads to the permission prompt at most once. Otherwise
     * GPS updates start, and the last passive fix is delivered right away.
     */
    public final void requestLocationUpdates() {
        if (b0.a_2.a(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            if (locationPermissionRequested) return;
            locationPermissionRequested = true;
            com.dordafen.metro.LocationPermissionHelper.checkLocationPermission(this);
        } else {
            //noinspection MissingPermission
            locationManager.requestLocationUpdates("gps", 60000, 300, this);
            // getLastKnownLocation can return null. onLocationChanged then stores null and still
            // posts "location", so subscribers must handle a null lastLocation.
            MyApplication.lastLocation = locationManager.getLastKnownLocation("passive");
            onLocationChanged(MyApplication.lastLocation);
        }
    }

    /**
     * Only purchases whose a contains "travelguide_remove_ads" are handled. Pending purchases are
     * skipped entirely.
     */
    public final void handlePurchase(Purchase purchase) {
        // a raw state of 4 is pending, anything else counts as purchased
        int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
        if (purchaseState == 1) {
            Log.d("billing ---> ", purchase.a);
            if (!purchase.a.contains("travelguide_remove_ads")) {
                return;
            }
            // A missing "acknowledged" field defaults to true, which sets the flag at once. An
            // unacknowledged purchase takes the acknowledge path instead and does not set the flag
            // here.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                JSONObject json = purchase.c;
                // When neither key is present, optString returns "" rather than null. That case is
                // caught by the empty-token check below.
                String token = json.optString("token", json.optString("purchaseToken"));
                if (token == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }

                o2.a_2 params = new o2.a_2();
                params.a = token;
                com.android.billingclient.api.a_2 client = billingClient;
                o2.b_2 listener = acknowledgeListener;
                // Every failure branch still calls listener.a(), so the completion runnable also
                // runs when acknowledgement could not be sent.
                if (!client.C()) {
                    client.u.d(androidx.activity.n.z(2, 3, com.android.billingclient.api.f_2.j));
                    listener.a();
                } else if (TextUtils.isEmpty(params.a)) {
                    u_2.e("BillingClient", "Please provide a valid purchase token.");
                    client.u.d(androidx.activity.n.z(26, 3, com.android.billingclient.api.f_2.g));
                    listener.a();
                } else if (!client.A) {
                    client.u.d(androidx.activity.n.z(27, 3, com.android.billingclient.api.f_2.b));
                    listener.a();
                } else {
                    // A null return from H is treated as a failure to schedule the acknowledge
                    // call. The result from F() is reported and the listener is still called.
                    if (client.H(new o2.s_2(client, params, listener), 30000L, new o2.t_2(client, listener, 0), client.D()) == null) {
                        com.android.billingclient.api.c_2 billingResult = client.F();
                        client.u.d(androidx.activity.n.z(25, 3, billingResult));
                        listener.a();
                    }
                }
            } else {
                // commit() runs before the event is posted, so a subscriber reading the preference
                // on "removeadspurchased" sees true.
                MyApplication.prefsEditor.putBoolean("removeadspurchased", true);
                MyApplication.prefsEditor.commit();
                ya.b_2.b().f(new EventMessage("removeadspurchased"));
            }
        }
    }

    /**
     * There are always exactly two pages, and c() must stay in step with the section_count of 2.
     */
    public final class SectionsPagerAdapter extends androidx.fragment.app.d0_2 {

        public SectionsPagerAdapter(androidx.fragment.app.y_2 fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment g(int position) {
            if (position == 0) {
                // Returning an empty Fragment once introShown is set keeps the intro from being
                // rebuilt after it is dismissed.
                if (introShown) {
                    return new androidx.fragment.app.Fragment();
                }
                Fragment fragment = new IntroFragment();
                Bundle args = new Bundle();
                args.putInt("section_number", position);
                args.putInt("section_count", 2);
                fragment.p0(args);
                return fragment;
            } else {
                // Each call replaces the reference, so this field holds only the most recently
                // created instance.
                secondPageFragment = new TravelTabFragment();
                return secondPageFragment;
            }
        }

        @Override
        public int c() {
            return 2;
        }
    }

    public static class IntroFragment extends androidx.fragment.app.Fragment {

        public Handler handler;
        public View rootView;

        /**
         * These 15 indexes match the 15 image slots. The array is shuffled in place.
         */
        public int[] imageOrder = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14};

        /**
         * This is a Fisher–Yates shuffle. nextInt(i + 1) includes i itself, so an element may stay
         * put, and every order is equally likely.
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
        public final View O(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            int sectionNum = u.getInt("section_number");
            int sectionCount = u.getInt("section_count");

            View view = null;

            view = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_intro, container, false);

            // One missing asset throws and aborts the whole loop. When that happens, handler and
            // rootView stay null, and startRotation returns early every time, so the tiles never
            // rotate.
            try {
                for (int i = 0; i < 15; i++) {
                    // The layout must define ids img0..img14, and the assets must hold
                    // img/0.png..img/14.png, matching the 15 slots in imageOrder.
                    int resID = B().getIdentifier("img" + i , "id", view.getContext().getPackageName());
                    final InputStream stream = view.getContext().getAssets().open("img/" + i + ".png");
                    ImageView img = (ImageView) view.findViewById(resID);
                    img.setImageBitmap(BitmapFactory.decodeStream(stream));
                }

                // The handler is bound to the main looper because the animators and view changes
                // must run on the UI thread.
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
        public final void Y() {
            R = true;
            startRotation();
        }

        @Override
        public final void Z() {
            // Removing every pending callback stops the rotation loop. Y posts a new loop starting
            // from step 0.
            R = true;
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }

        public final void startRotation() {
            try {
                // A set StateFlags.flag stops the rotation. An exception while reading it is
                // ignored, and rotation goes on.
                if (StateFlags.flag.get()) return ;
            } catch (Exception ex) {}

            if (handler == null || rootView == null) return;
            handler.postDelayed(new Runnable() {
                // step runs from 0 to 29 and then wraps. Steps 0–14 turn tile imageOrder[step]
                // from 0° to -90°. Steps 15–29 turn tile imageOrder[step - 15] from 90° back to
                // 0°. Example: step 17 brings tile imageOrder[2] back into view.
                int step = 0;
                @Override
                public void run() {
                    // Returning without reposting ends the loop for good once the intro is
                    // dismissed.
                    if (introShown) return;
                    Log.d("intro","intro");
                    Float angle2 = 0.0f;
                    Float angle1 = -90.0f;
                    int i = step;

                    if (step >= 15) {
                        angle2 = 90.0f;
                        angle1 = 0.0f;
                        i = imageOrder[step - 15];
                    } else {
                        i = imageOrder[step];
                    }
                    // The layout must also define containers limg0..limg14 for the rotation to
                    // find.
                    int imageId = B().getIdentifier("limg" + i, "id", rootView.getContext().getPackageName());
                    LinearLayout lay = (LinearLayout) rootView.findViewById(imageId);
                    // Bringing the tile to the front keeps the turning tile drawn above its
                    // neighbours.
                    lay.bringToFront();
                    ObjectAnimator oa1 = ObjectAnimator.ofFloat(lay, "rotationY", angle2, angle1);
                    // At 700 ms, each flip finishes well inside the 1500 ms tick, so two
                    // animations never overlap.
                    oa1.setDuration(700);
                    oa1.setInterpolator(new AccelerateDecelerateInterpolator());
                    oa1.start();
                    step ++;
                    // The reshuffle happens only after all 15 tiles have been turned back, so the
                    // next pass hides them in a fresh order. One full pass is 30 ticks × 1.5 s =
                    // 45 s.
                    if (step >= 30) {
                        step = 0;
                        shuffle(imageOrder);
                    }
                    handler.postDelayed(this, 1500);
                }
            }, 1500);
        }

        @Override
        public final void P() {
            R = true;
        }

        @Override
        public final void Q() {
            R = true;
        }
    }

    /**
     * This ignores the request code. Any result carrying result="premium" starts the purchase.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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
        // The query runs only after a successful setup, so it re-checks ownership each time the
        // activity returns to the foreground.
        if (billingReady) queryPurchases();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(com.dordafen.travel.amsterdam.R.layout.activity_travel_main_intro);

        int SDK_INT = android.os.Build.VERSION.SDK_INT;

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

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();

        acknowledgeListener = new o2.b_2() {
            @Override
            public final void a() {
                // Posting to the main looper makes PurchaseCompletedRunnable run on the UI thread,
                // whatever thread calls a().
                new Handler(Looper.getMainLooper()).post(new PurchaseCompletedRunnable(this));
            }
        };

        purchasesResponseListener = new o2.g_2() {
            @Override
            public final void a(com.android.billingclient.api.c_2 billingResult, List<Purchase> list) {
                // Results are acted on only when the code is 0 and the list is non-null. A
                // successful empty list resets removeadspurchased to false, while a non-empty list
                // can only set it to true through handlePurchase.
                if (billingResult.a == 0 && list != null) {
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

        purchaseUpdateListener = new o2.h_2() {
            @Override
            public final void a(com.android.billingclient.api.c_2 billingResult, List<Purchase> list) {
                if (billingResult.a == 0 && list != null) {
                    if (list.size() == 0) {
                        MyApplication.prefsEditor.putBoolean("removeadspurchased", false);
                        MyApplication.prefsEditor.commit();
                    }
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.a == 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                analytics.a("purchase_canceled");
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
                                analytics.a("purchase_denied");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                // This is cleared on every outcome, which lets the user start another purchase.
                purchaseInProgress = false;
            }
        };

        // The client is built with the update listener before startBillingConnection runs, because
        // setup and every later call go through billingClient.
        billingClient = new com.android.billingclient.api.a_2(this, purchaseUpdateListener);

        startBillingConnection();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        pagerAdapter = new SectionsPagerAdapter(q());
        pager = (DeactivatedViewPager) findViewById(com.dordafen.travel.amsterdam.R.id.container);
        pager.setAdapter(pagerAdapter);

        pager.setPagingEnabled(true);
        // A limit of 4 with only two pages keeps both fragments alive.
        pager.setOffscreenPageLimit(4);

        pager.b(new ViewPager.h_2() {

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {

                int current = pager.getCurrentItem();

                // This fires only once per process. introShown is set before the delayed runnable
                // so that g, called after the pager is reset, returns the blank page 0.
                if (position == 0 && current > 0 && !introShown) {
                    pager.A(1, true);
                    introShown = true;

                    requestLocationUpdates();

                    // new Handler() uses the current thread's looper, which is the main thread
                    // here. The 300 ms delay lets the smooth scroll to page 1 finish before paging
                    // is locked.
                    new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pager.A(1, false);
                                pager.setPagingEnabled(false);
                                pagerAdapter.e();
                            }
                    }, 300);
                }
            }

            @Override
            public void c(int state) {
            }
        });

        // After the intro has been dismissed once in this process, a new instance starts on page 1
        // with the same 300 ms lock. No swipe is needed.
        if (introShown) {
            pager.setCurrentItem(1);
            pager.setPagingEnabled(false);
            requestLocationUpdates();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.A(1, false);
                    pager.setPagingEnabled(false);
                    pagerAdapter.e();
                }
            }, 300);
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // location may be null when it comes from requestLocationUpdates.
        MyApplication.lastLocation = location;
        ya.b_2.b().f(new EventMessage("location"));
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
        setIntent(intent);

        if (getIntent().getExtras() != null) {

            // The default of -1 matches no menu id, so no tab event is posted.
            int menu = getIntent().getExtras().getInt("menu", -1);
            Log.d("main", "onNewIntent: " + menu);

            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_home) {
                ya.b_2.b().f(new EventMessage("tab.home"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_map) {
                ya.b_2.b().f(new EventMessage("tab.map"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_search) {
                ya.b_2.b().f(new EventMessage("tab.search"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_fav) {
                ya.b_2.b().f(new EventMessage("tab.fav"));
            }
            if (menu == com.dordafen.travel.amsterdam.R.id.navigation_ar) {
                ya.b_2.b().f(new EventMessage("tab.ar"));
            }
        }

        Uri uri = intent.getData();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                finish();
            }
        } catch (Exception ex) {}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Codes 1 and 3 are the location requests. A refusal shows LocationInfoDialog with
        // "finish" set, and a grant starts the updates.
        if (requestCode == 1 || requestCode == 3) {
            if (b0.a_2.a(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                Bundle args = new Bundle();
                args.putBoolean("finish", true);
                com.dordafen.metro.LocationPermissionHelper.LocationInfoDialog dialogFragment = new com.dordafen.metro.LocationPermissionHelper.LocationInfoDialog();
                dialogFragment.p0(args);
                dialogFragment.B0(this.q(), "dialog");
            } else {
                requestLocationUpdates();
            }
        }
        if (requestCode == 2) {
            String e = "cameraPermission.0";
            if (b0.a_2.a(this, "android.permission.CAMERA") == 0 && requestCode != 3) {
                e = "cameraPermission.1";
            }
            ya.b_2.b().f(new EventMessage(e));
        }
    }

    /**
     * Without a ready client or product details, this only restarts setup and returns. The user
     * must trigger the purchase again.
     */
    public final void launchBillingFlow() {
        if (!billingReady || productDetails == null) {
            startBillingConnection();
            return;
        }
        // This blocks a second purchase flow until a listener clears the flag.
        if (purchaseInProgress) return;
        purchaseInProgress = true;

        com.android.billingclient.api.b_2.a_2.a_3 newBuilder = new com.android.billingclient.api.b_2.a_2.a_3();
        newBuilder.a = productDetails;
        if (productDetails.a() != null) {
            Objects.requireNonNull(productDetails.a());
            newBuilder.b = productDetails.a().a;
        }

        s3_2.c(newBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
        s3_2.c(newBuilder.b, "offerToken is required for constructing ProductDetailsParams.");

        com.android.billingclient.api.b_2.a_2 productDetailsParams = new com.android.billingclient.api.b_2.a_2(newBuilder);
        int i = s7.k_2.p;
        s7.v_2 immutableList = new s7.v_2(productDetailsParams);

        ArrayList<com.android.billingclient.api.b_2.a_2> productDetailsParamsList = new ArrayList<>(immutableList);

        boolean isEmpty = productDetailsParamsList.isEmpty();
        if (isEmpty) {
            throw new java.lang.IllegalArgumentException("Details of the products must be provided.");
        }
        com.android.billingclient.api.b_2.a_2 productDetailsParams2 = (com.android.billingclient.api.b_2.a_2) productDetailsParamsList.get(0);

        for (int index = 0; index < productDetailsParamsList.size(); index++) {
            com.android.billingclient.api.b_2.a_2 productDetailsParams3 = (com.android.billingclient.api.b_2.a_2) productDetailsParamsList.get(index);
            if (productDetailsParams3 == null) {
                throw new java.lang.IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            // Every product must share the first product's type, except entries of type
            // play_pass_subs.
            if (index != 0 && !productDetailsParams3.a.d.equals(productDetailsParams2.a.d) && !productDetailsParams3.a.d.equals("play_pass_subs")) {
                throw new java.lang.IllegalArgumentException("All products should have same ProductType.");
            }
        }

        final String packageName = productDetailsParams2.a.b();

        for (com.android.billingclient.api.b_2.a_2 reqParams : productDetailsParamsList) {
            if (!productDetailsParams2.a.d.equals("play_pass_subs") && !reqParams.a.d.equals("play_pass_subs")) {
                if (!packageName.equals(reqParams.a.b())) {
                    throw new java.lang.IllegalArgumentException("All products must have the same package name.");
                }
            }
        }
        com.android.billingclient.api.b_2 billingFlowParams = new com.android.billingclient.api.b_2();

        billingFlowParams.a = !isEmpty && !((com.android.billingclient.api.b_2.a_2) productDetailsParamsList.get(0)).a.b().isEmpty();
        billingFlowParams.b = null;
        billingFlowParams.c = null;

        boolean hasOldSkuInfo = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldSkuInfo && hasExternalTransactionId) {
            throw new java.lang.IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        com.android.billingclient.api.b_2.b_3 updateSkuParams = new com.android.billingclient.api.b_2.b_3();

        updateSkuParams.a = null;
        updateSkuParams.c = 0;
        updateSkuParams.d = 0;
        updateSkuParams.b = null;
        billingFlowParams.d = updateSkuParams;

        billingFlowParams.f = new ArrayList();
        billingFlowParams.g = false;
        billingFlowParams.e = y3_2.p(productDetailsParamsList);

        com.android.billingclient.api.a_2 billingClient2 = billingClient;
        com.android.billingclient.api.c_2 billingResult;
        final com.android.billingclient.api.a_2 client;
        // Every branch inside this labeled block either assigns billingResult and breaks, or falls
        // through to the success assignment. Java's definite-assignment rule enforces this,
        // because the log line after the block reads billingResult.
        launchFlow:
        {
            client = billingClient2;
            if (!client.C()) {
                billingResult = com.android.billingclient.api.f_2.j;
                client.u.d(androidx.activity.n.z(2, 2, billingResult));
                client.E(billingResult);
            } else {
                ArrayList skuDetailsParamsList = new ArrayList();
                skuDetailsParamsList.addAll(billingFlowParams.f);
                y3_2 immutableList2 = billingFlowParams.e;
                SkuDetails firstSkuDetails = (SkuDetails) (skuDetailsParamsList.isEmpty() ? null : skuDetailsParamsList.get(0));
                java.util.Iterator newProductDetailsParamsList = immutableList2.listIterator(0);
                com.android.billingclient.api.b_2.a_2 newProductDetailsParams = (com.android.billingclient.api.b_2.a_2) (newProductDetailsParamsList.hasNext() ? newProductDetailsParamsList.next() : null);
                if (firstSkuDetails != null) {
                    throw null;
                }
                String sku = newProductDetailsParams.a.c;
                String skuType = newProductDetailsParams.a.d;
                // The checks run in this order: subscription support, then extra-params support,
                // then multi-item support, then ProductDetails support. The first one that fails
                // decides the reported result.
                if (!skuType.equals("subs") || client.x) {
                    boolean isExtraParamsRequest = billingFlowParams.b != null || billingFlowParams.c != null || billingFlowParams.d.b != null || billingFlowParams.d.c != 0 || billingFlowParams.d.d != 0 || billingFlowParams.a || billingFlowParams.g;
                    if (!isExtraParamsRequest || client.z) {
                        if (skuDetailsParamsList.size() <= 1 || client.D) {
                            if (!immutableList2.isEmpty() && !client.E) {
                                u_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                billingResult = com.android.billingclient.api.f_2.o;
                                client.u.d(androidx.activity.n.z(20, 2, billingResult));
                                client.E(billingResult);
                            } else {
                                Future heldSkus;
                                if (client.z) {
                                    final boolean isSubscriptionUpdate = client.A;
                                    boolean alternativeBillingEnabled = client.H;
                                    String playBillingLibraryVersion = client.q;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                                    int replaceMode = billingFlowParams.d.d;
                                    // A nonzero replace mode (d.d) takes precedence over d.c. Both
                                    // are stored under the same "prorationMode" key, and 0 means
                                    // unset. Here both are set to 0 above, so the key is never
                                    // written.
                                    if (replaceMode != 0) {
                                        bundle.putInt("prorationMode", replaceMode);
                                    } else {
                                        int prorationMode = billingFlowParams.d.c;
                                        if (prorationMode != 0) {
                                            bundle.putInt("prorationMode", prorationMode);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                        bundle.putString("accountId", billingFlowParams.b);
                                    }
                                    if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                        bundle.putString("obfuscatedProfileId", billingFlowParams.c);
                                    }
                                    if (billingFlowParams.g) {
                                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }
                                    if (!TextUtils.isEmpty(billingFlowParams.d.a)) {
                                        bundle.putString("oldSkuPurchaseToken", billingFlowParams.d.a);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }
                                    if (!TextUtils.isEmpty(billingFlowParams.d.b)) {
                                        bundle.putString("originalExternalTransactionId", billingFlowParams.d.b);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }
                                    if (isSubscriptionUpdate) {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }
                                    if (alternativeBillingEnabled) {
                                        bundle.putBoolean("enableAlternativeBilling", true);
                                    }
                                    if (!skuDetailsParamsList.isEmpty()) {
                                        ArrayList skuDetailsTokens = new ArrayList();
                                        new ArrayList();
                                        new ArrayList();
                                        new ArrayList();
                                        new ArrayList();
                                        java.util.Iterator items = skuDetailsParamsList.iterator();
                                        if (items.hasNext()) {
                                            Objects.requireNonNull((SkuDetails)items.next());
                                            throw null;
                                        }
                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        if (skuDetailsParamsList.size() > 1) {
                                            ArrayList additionalSkus = new ArrayList(skuDetailsParamsList.size() - 1);
                                            ArrayList additionalSkuTypes = new ArrayList(skuDetailsParamsList.size() - 1);
                                            for (int index = 1; index < skuDetailsParamsList.size(); index++) {
                                                Objects.requireNonNull((SkuDetails) skuDetailsParamsList.get(index));
                                                throw null;
                                            }
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    } else {
                                        // The first entry is the main product, and only entries
                                        // from index 1 go into additionalSkus, hence the capacity
                                        // of size - 1. With the single product built here, both
                                        // lists get capacity 0 and stay empty, so the
                                        // additionalSkus keys are not written.
                                        ArrayList oldSkuList = new ArrayList(immutableList2.size() - 1);
                                        ArrayList oldSkuTypeList = new ArrayList(immutableList2.size() - 1);
                                        ArrayList extraParamsList = new ArrayList();
                                        ArrayList extraOfferIdParamsList = new ArrayList();
                                        ArrayList serializedDocumentIdList = new ArrayList();
                                        for (int k = 0; k < immutableList2.size(); k++) {
                                            com.android.billingclient.api.b_2.a_2 extraParams = (com.android.billingclient.api.b_2.a_2) immutableList2.get(k);
                                            com.android.billingclient.api.d_2 newProductDetails = extraParams.a;
                                            if (!newProductDetails.f.isEmpty()) {
                                                extraParamsList.add(newProductDetails.f);
                                            }
                                            // The offer token is added even when it is null. This
                                            // means SKU_OFFER_ID_TOKEN_LIST is always present on
                                            // this path, and the client.B check below always
                                            // applies to it.
                                            extraOfferIdParamsList.add(extraParams.b);
                                            if (!TextUtils.isEmpty(newProductDetails.g)) {
                                                serializedDocumentIdList.add(newProductDetails.g);
                                            }
                                            if (k > 0) {
                                                oldSkuList.add(((com.android.billingclient.api.b_2.a_2) immutableList2.get(k)).a.c);
                                                oldSkuTypeList.add(((com.android.billingclient.api.b_2.a_2) immutableList2.get(k)).a.d);
                                            }
                                        }
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", extraOfferIdParamsList);
                                        if (!extraParamsList.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", extraParamsList);
                                        }
                                        if (!serializedDocumentIdList.isEmpty()) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocumentIdList);
                                        }
                                        if (!oldSkuList.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", oldSkuList);
                                            bundle.putStringArrayList("additionalSkuTypes", oldSkuTypeList);
                                        }
                                    }
                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.B) {
                                        billingResult = com.android.billingclient.api.f_2.n;
                                        client.u.d(androidx.activity.n.z(21, 2, billingResult));
                                        client.E(billingResult);
                                        break launchFlow;
                                    } else {
                                        if (firstSkuDetails != null) {
                                            throw null;
                                        }

                                        boolean hasValidSkuPackage = !TextUtils.isEmpty(newProductDetailsParams.a.b());

                                        if (hasValidSkuPackage) {
                                            bundle.putString("skuPackageName", newProductDetailsParams.a.b());
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("accountName", null);
                                        }
                                        // This reads this activity's intent. A PROXY_PACKAGE extra
                                        // is forwarded together with its version, or "package not
                                        // found".
                                        Intent intent = getIntent();
                                        if (intent == null) {
                                            u_2.e("BillingClient",
                                                    "Activity's intent is null.");
                                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                            String intentProxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                            bundle.putString("proxyPackage", intentProxyPackage);
                                            try {
                                                bundle.putString("proxyPackageVersion", client.t.getPackageManager().getPackageInfo(intentProxyPackage, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                bundle.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        // Priority is 17 when E is set and product params exist,
                                        // else 15 when C is set and a package name is present,
                                        // else 9 or 6 depending on A.
                                        int apiVersion;
                                        if (client.E && !immutableList2.isEmpty()) {
                                            apiVersion = 17;
                                        } else if (client.C && hasValidSkuPackage) {
                                            apiVersion = 15;
                                        } else {
                                            apiVersion = client.A ? 9 : 6;
                                        }
                                        heldSkus = client.H(new o2.u_2(client, apiVersion, sku, skuType, billingFlowParams, bundle), 5000L, null, client.r);
                                    }
                                } else {
                                    heldSkus = client.H(new o2.v_2(client, sku, skuType), 5000L, null, client.r);
                                }
                                try {
                                    // The future is given 5000 ms, the same bound as the H call. A
                                    // timeout or cancellation reports f_2.k. Any other exception
                                    // reports f_2.j. Both leave the block without starting any
                                    // activity.
                                    Bundle bundle3 = (Bundle) heldSkus.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = u_2.a(bundle3, "BillingClient");
                                    String debugMessage = u_2.c(bundle3, "BillingClient");
                                    if (responseCode != 0) {
                                        u_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        billingResult = new com.android.billingclient.api.c_2();
                                        billingResult.a = responseCode;
                                        billingResult.b = debugMessage;
                                        client.u.d(androidx.activity.n.z(3, 2, billingResult));
                                        client.E(billingResult);
                                        break launchFlow;
                                    }
                                    // purchaseInProgress is not reset anywhere in this method. It
                                    // is cleared only by purchaseUpdateListener or by the setup
                                    // listener in startBillingConnection.
                                    Intent intent2 = new Intent(this, ProxyBillingActivity.class);
                                    intent2.putExtra("BUY_INTENT", (PendingIntent) bundle3.getParcelable("BUY_INTENT"));
                                    startActivity(intent2);
                                } catch (TimeoutException | CancellationException e) {
                                    u_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                    billingResult = com.android.billingclient.api.f_2.k;
                                    client.u.d(androidx.activity.n.z(4, 2, billingResult));
                                    client.E(billingResult);
                                    break launchFlow;
                                } catch (Exception e) {
                                    u_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                    billingResult = com.android.billingclient.api.f_2.j;
                                    client.u.d(androidx.activity.n.z(5, 2, billingResult));
                                    client.E(billingResult);
                                    break launchFlow;
                                }
                                billingResult = com.android.billingclient.api.f_2.i;
                            }
                        } else {
                            u_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                            billingResult = com.android.billingclient.api.f_2.m;
                            client.u.d(androidx.activity.n.z(19, 2, billingResult));
                            client.E(billingResult);
                        }
                    } else {
                        u_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                        billingResult = com.android.billingclient.api.f_2.f;
                        client.u.d(androidx.activity.n.z(18, 2, billingResult));
                        client.E(billingResult);
                    }
                } else {
                    u_2.e("BillingClient", "Current client doesn't support subscriptions.");
                    billingResult = com.android.billingclient.api.f_2.l;
                    client.u.d(androidx.activity.n.z(9, 2, billingResult));
                    client.E(billingResult);
                }
            }
        }
        Log.d("billing", billingResult.toString());
    }

    /**
     * Only "inapp" purchases are queried. On failure the listener gets a non-success result, so
     * removeadspurchased is left unchanged.
     */
    public final void queryPurchases() {
        final com.android.billingclient.api.a_2 client = billingClient;
        final o2.g_2 listener = purchasesResponseListener;
        if (!client.C()) {
            com.android.billingclient.api.c_2 billingResult = com.android.billingclient.api.f_2.j;
            client.u.d(androidx.activity.n.z(2, 9, billingResult));
            listener.a(billingResult, s5.b_2.s);
        } else if (TextUtils.isEmpty("inapp")) {
            u_2.e("BillingClient", "Please provide a valid product type.");
            com.android.billingclient.api.c_2 e = com.android.billingclient.api.f_2.e;
            client.u.d(androidx.activity.n.z(50, 9, e));
            listener.a(e, s5.b_2.s);
        } else {
            if (client.H(new o2.z(client, "inapp", listener), 30000L, new o2.w_2(client, listener, 0), client.D()) == null) {
                com.android.billingclient.api.c_2 billingResult2 = client.F();
                client.u.d(androidx.activity.n.z(25, 9, billingResult2));
                listener.a(billingResult2, s5.b_2.s);
            }
        }
    }

    /**
     * billingReady is cleared first so that onResume and launchBillingFlow do not use the client
     * while setup is pending. It becomes true again only inside the setup listener.
     */
    public final void startBillingConnection() {
        billingReady = false;
        o2.e_2 listener = (new o2.e_2() {
            @Override
            public final void a(com.android.billingclient.api.c_2 billingResult) {
                purchaseInProgress = false;
                if (billingResult.a == 0) {
                    com.android.billingclient.api.e_2.a_2 productDetailsParamsBuilder = new com.android.billingclient.api.e_2.a_2();
                    com.android.billingclient.api.e_2.b_2.a_2 builder = new com.android.billingclient.api.e_2.b_2.a_2();

                    builder.a = "travelguide_remove_ads";
                    builder.b = "inapp";

                    com.android.billingclient.api.e_2.b_2 product = new com.android.billingclient.api.e_2.b_2(builder);

                    int i = s7.k_2.p;
                    s7.v_2 immutableList = new s7.v_2(product);

                    if (immutableList.isEmpty()) {
                        throw new java.lang.IllegalArgumentException("Product list cannot be empty.");
                    }
                    // play_pass_subs is left out of the type set. Any other mix of more than one
                    // product type is rejected.
                    HashSet productType = new HashSet();
                    s7.x iterator = immutableList.h_5();
                    while (!((s7.o_2) iterator).o) {
                        com.android.billingclient.api.e_2.b_2 product2 = (com.android.billingclient.api.e_2.b_2) ((s7.o_2) iterator).next();
                        if (!"play_pass_subs".equals(product2.b)) {
                            productType.add(product2.b);
                        }
                    }
                    int size = productType.size();
                    if (size > 1) {
                        throw new java.lang.IllegalArgumentException("All products should be of the same product type.");
                    }
                    productDetailsParamsBuilder.a = y3_2.p(immutableList);
                    com.android.billingclient.api.e_2 productDetailsParams = new com.android.billingclient.api.e_2(productDetailsParamsBuilder);

                    com.android.billingclient.api.a_2 client = billingClient;
                    o2.f_2 listener = new o2.f_2() {
                        @Override
                        public final void a(com.android.billingclient.api.c_2 billingResult, List<com.android.billingclient.api.d_2> list) {
                            Log.d("billing", billingResult.toString());
                            // The failure branches below pass a new empty ArrayList, so list is
                            // non-null on those paths.
                            Log.d("billing", list.toString());

                            // Only the first returned product is kept. An empty list leaves
                            // productDetails as it was.
                            if (list.size() > 0) {
                                productDetails = list.get(0);
                            }
                        }
                    };
                    if (!client.C()) {
                        com.android.billingclient.api.c_2 billingResult1 = com.android.billingclient.api.f_2.j;
                        client.u.d(androidx.activity.n.z(2, 7, billingResult1));
                        listener.a(billingResult1, new ArrayList<>());
                    } else if (!client.E) {
                        u_2.e("BillingClient", "Querying product details is not supported.");
                        com.android.billingclient.api.c_2 billingResult2 = com.android.billingclient.api.f_2.o;
                        client.u.d(androidx.activity.n.z(20, 7, billingResult2));
                        listener.a(billingResult2,new ArrayList<>());
                    } else if (client.H(new o2.q_2(client, productDetailsParams, listener, 0), 30000L, new o2.r_2(client, listener, 0), client.D()) == null) {
                        com.android.billingclient.api.c_2 billingResult3 = client.F();
                        client.u.d(androidx.activity.n.z(25, 7, billingResult3));
                        listener.a(billingResult3, new ArrayList<>());
                    }

                    queryPurchases();

                    // billingReady is set even when the product-details query failed.
                    // launchBillingFlow therefore also checks productDetails.
                    billingReady = true;
                }
            }

        });
        com.android.billingclient.api.a_2 client = billingClient;
        // When C() is true, setup is not repeated. The listener is called at once with f_2.i, and
        // that call also resets purchaseInProgress.
        if (client.C()) {
            u_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.u.g(androidx.activity.n.B(6));
            listener.a(com.android.billingclient.api.f_2.i);
            return;
        }
        int connectionState = client.p;
        int errorCode = 1;
        if (connectionState == 1) {
            u_2.e("BillingClient", "Client is already in the process of connecting to billing service.");
            com.android.billingclient.api.c_2 billingResult = com.android.billingclient.api.f_2.d;
            client.u.d(androidx.activity.n.z(37, 6, billingResult));
            listener.a(billingResult);
            return;
        }
        if (connectionState == 3) {
            u_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            com.android.billingclient.api.c_2 billingResult2 = com.android.billingclient.api.f_2.j;
            client.u.d(androidx.activity.n.z(38, 6, billingResult2));
            listener.a(billingResult2);
            return;
        }
        // p is set to 1 before binding, so a second call made meanwhile takes the "already
        // connecting" branch above.
        client.p = 1;
        o2.m_2 receiverHolder = client.s;
        Objects.requireNonNull(receiverHolder);
        // The receiver is registered for both actions before the bind attempt, so it is in place
        // whichever way the bind turns out.
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
        ((o2.p_2) receiverHolder.q).a((Context) receiverHolder.p, intentFilter);
        u_2.d("BillingClient", "Starting in-app billing setup.");
        client.w = new o2.l_2(client, listener);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The intent is restricted to the Play Store package. The resolved service's package is
        // then checked against the same name again before binding.
        intent.setPackage("com.android.vending");
        List<ResolveInfo> queryIntentServices = client.t.getPackageManager().queryIntentServices(intent, 0);
        if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
            ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
            // When serviceInfo is null, neither check runs and errorCode keeps its initial value
            // of 1.
            if (serviceInfo != null) {
                String servicePackageName = serviceInfo.packageName;
                String serviceClassName = serviceInfo.name;
                if ("com.android.vending".equals(servicePackageName) && serviceClassName != null) {
                    ComponentName componentName = new ComponentName(servicePackageName, serviceClassName);
                    Intent intent2 = new Intent(intent);
                    intent2.setComponent(componentName);
                    intent2.putExtra("playBillingLibraryVersion", client.q);
                    // Flag 1 is Context.BIND_AUTO_CREATE. On success this method returns without
                    // calling the listener, so setup continues through client.w.
                    if (client.t.bindService(intent2, client.w, 1)) {
                        u_2.d("BillingClient", "Service was bonded successfully.");
                        return;
                    }
                    u_2.e("BillingClient", "Connection to Billing service is blocked.");
                    errorCode = 39;
                } else {
                    u_2.e("BillingClient", "The device doesn't have valid Play Store.");
                    errorCode = 40;
                }
            }
        } else {
            errorCode = 41;
        }
        // Every failure path resets p to 0, so a later call to startBillingConnection can try to
        // bind again.
        client.p = 0;
        u_2.d("BillingClient", "Billing service unavailable on device.");
        com.android.billingclient.api.c_2 billingResult3 = com.android.billingclient.api.f_2.c;
        client.u.d(androidx.activity.n.z(errorCode, 6, billingResult3));
        listener.a(billingResult3);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

}
