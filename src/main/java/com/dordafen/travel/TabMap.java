/*
 * Shows points of interest on either a Google map (normal or hybrid) or a mapsforge MapView that
 * renders a local offline.map file, and switches between the two. refreshMapMode reads
 * app.offlineMapMode (0, 1 or 2), restyles the three mode buttons and shows one display while
 * hiding the other, creating the MapView the first time offline mode is entered. showRoute reads
 * cached JSON (chapters, bindings, subchapters) from the app database, filters it by category,
 * subchapter and favorites, adds markers to whichever map is active and fits the camera to them.
 * Marker taps open an info window online, or the poiInfoView bubble offline, which onChange keeps
 * aligned as frames redraw; clicking either opens an Article screen. onActivityCreated must run
 * before refreshMapMode, since it assigns app, context, infoWindowFragment and the buttons, while
 * routeLoading guards showRoute against re-running.
 */
package com.dordafen.travel;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.dordafen.metro.LocationOverlay;
import com.dordafen.metro.MapMarker;
import com.dordafen.travel.amsterdam.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.common.Observer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class TabMap extends Fragment  implements
        InfoWindowManager.WindowShowListener,
        GoogleMap.OnMarkerClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        Observer
{
    /**
     * Assigned in onCreateView and again in onActivityCreated from getView(); every findViewById
     * lookup here goes through it.
     */
    public View rootView;
    /**
     * Application object set in onActivityCreated; it supplies offlineMapMode, lastLocation, the
     * article database and distance formatting.
     */
    public MyApplication app;

    /**
     * Assigned only in onActivityCreated; the click listeners, refreshMapMode and showRoute use it
     * to find files, resources and to start activities.
     */
    public Context context;

    /**
     * Stays null until the async onMapReady callback runs. refreshMapMode checks for null, but the
     * location button, onMarkerClick, showRoute and showSosMarkers call it directly, so they need
     * that callback to have run.
     */
    public GoogleMap googleMap = null;
    /**
     * Created the first time offline mode is entered while offline.map is non-empty, then kept and
     * only hidden when switching back online.
     */
    public MapView mapView = null;

    /**
     * Created once by the location button while a MapView exists; updated from "location" events
     * in onMessageEvent.
     */
    public LocationOverlay locationOverlay;
    /**
     * True once the offline map has been centered on a fix, so "location" events recenter only the
     * first time after each location-button press.
     */
    public boolean locationCentered = false;

    public MapTileLayer offlineLayer;
    /**
     * Bubble laid over the offline map; showPoiInfo fills and places it, and onChange moves it
     * whenever the map redraws.
     */
    public MapBubbleView poiInfoView;

    public Button mapButton, satelliteButton, offlineButton;

    /**
     * False when the fragment is embedded for one chapter or one POI; together with chapterId and
     * poiId it selects the branch taken in showRoute.
     */
    public boolean showToolbar = true;

    /**
     * A chapter id as a decimal string, or "sos", which makes showRoute, onMarkerClick and
     * showPoiInfo switch to the emergency-marker behavior.
     */
    public String chapterId = null;
    /**
     * When set, showRoute shows only this article, the offline bubble click is ignored and the
     * info window arrow is hidden; in the sos case it picks one SOS category.
     */
    public String poiId = null;

    /**
     * Maps a news id to its chapter id string; filled by showRoute and read when an Article screen
     * is opened, so an id not seen there yields a null chapter extra.
     */
    public HashMap<String, String> poiChapterMap = new HashMap<>();

    /**
     * Subchapters of chapterId, rebuilt by showRoute in the single-chapter branch; its positions
     * index subchapterFilter.
     */
    public JSONArray subchapters = new JSONArray();
    public ArrayList<String> subchapterNames;
    /**
     * news_subchapters rows, loaded lazily once by showRoute and reused afterwards.
     */
    public JSONArray subchapterBindings;
    /**
     * Entries 0 to 4 select chapter ids 2, 3, 4, 5 and 9 in showRoute; the filter dialog also uses
     * this array for its checked state and writes entry "which", the position in its list of
     * names.
     */
    public boolean[] categoryFilter = new boolean[]{true, true, true, true, false, false, false, false, false, false, false};
    /**
     * Parallel to subchapters; showRoute replaces it with a larger all-false array when there are
     * more subchapters than entries.
     */
    public boolean[] subchapterFilter = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Only the "mapfav" message sets it, to true; showRoute then skips ids not in the favorites
     * list.
     */
    public boolean favoritesOnly = false;

    /**
     * offlineSelected is what the buttons chose, while offlineMode is what is displayed;
     * refreshMapMode copies the first into the second when they differ.
     */
    public boolean offlineSelected = false;
    public boolean offlineMode = false;

    /**
     * Online Google markers keyed by news id; cleared together with the map at the start of
     * showRoute.
     */
    public HashMap<String, com.google.android.gms.maps.model.Marker> poiMarkers = new HashMap<>();
    /**
     * Offline pins keyed by POI id; used in showRoute to remove old pins from the layer list and
     * to avoid adding the same id twice.
     */
    public HashMap<String, MapMarker> markerMap = new HashMap<String, MapMarker>();

    /**
     * While true, showRoute returns at once. Mode changes, filter toggles and "mapfav" reset it to
     * false, and so do the failure paths inside showRoute.
     */
    public boolean routeLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_tab_map, container, false);
        // Kept at once, so hosts can use rootView right after their setContentView.
        this.rootView = rootView;
        return rootView;
    }

    /**
     * Child fragment hosting the Google map and its interactive info windows; its view is hidden
     * whenever the offline MapView is shown.
     */
    public MapInfoWindowFragment infoWindowFragment;
    public InfoWindowManager mapInfoWindowHost;

    /**
     * Needs onActivityCreated to have run first. Out-of-range or unavailable modes fall back to 0;
     * for example 3 becomes 0 and so does 2 when hasOfflineMap() is false. A negative mode matches
     * no branch, which leaves every button inactive and offlineSelected unchanged.
     */
    public void refreshMapMode() {
        boolean prevOfflineSelected = offlineSelected;
        if (app.offlineMapMode>=3) {
            app.offlineMapMode = 0;
        }
        if (app.offlineMapMode==2 && !app.hasOfflineMap()) {
            app.offlineMapMode = 0;
        }
        mapButton.setBackgroundResource(R.drawable.button_map_left);
        satelliteButton.setBackgroundResource(R.drawable.button_map_middle);
        offlineButton.setBackgroundResource(R.drawable.button_map_right);
        // All three buttons are reset to inactive first, so for modes 0 to 2 exactly one ends up
        // active.
        mapButton.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        satelliteButton.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        offlineButton.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        if (app.offlineMapMode == 0) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            offlineSelected = false;
            mapButton.setBackgroundResource(R.drawable.button_map_left_active);
            mapButton.setTextColor(Color.parseColor("#ffffff"));
        }
        else if (app.offlineMapMode == 1) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            offlineSelected = false;
            satelliteButton.setBackgroundResource(R.drawable.button_map_middle_active);
            satelliteButton.setTextColor(Color.parseColor("#ffffff"));
        }
        else if (app.offlineMapMode == 2) {
            offlineSelected = true;
            offlineButton.setBackgroundResource(R.drawable.button_map_right_active);
            offlineButton.setTextColor(Color.parseColor("#ffffff"));
        }
        // Entering or leaving offline means the markers must be rebuilt on the other map, so the
        // showRoute guard is cleared.
        if (prevOfflineSelected!=offlineSelected) {
            routeLoading = false;
        }

        // The second clause retries MapView creation on each refresh while offline is selected but
        // no MapView exists yet, for example after offline.map was missing.
        if (offlineSelected != offlineMode || (offlineSelected && mapView == null)) {
            offlineMode = offlineSelected;
            if (offlineMode) {
                if (mapView == null) {
                    routeLoading = false;

                    File file = new File(context.getFilesDir().getPath(), "offline.map");

                    // File.length() is 0 for a missing file, and sizes beyond int range are also
                    // rejected; in both cases no MapView is created.
                    long mapSize = file.length();
                    if (mapSize<1 || mapSize>Integer.MAX_VALUE) {
                        Log.d("map", "createOfflineMap: no map");
                    }
                    else {
                        // Mapsforge needs its Android graphic factory set up before a MapView is
                        // built or drawables are converted to bitmaps.
                        AndroidGraphicFactory.createInstance((Application) MyApplication.appContext);
                        FrameLayout view = (FrameLayout)rootView.findViewById(R.id.maps);
                        mapView = new MapView(getContext());
                        view.addView(mapView);

                        // The minimum zoom matches the initial zoom of 8 set below.
                        mapView.setZoomLevelMin((byte) 8);

                        // Registers this fragment as an Observer, so onChange runs on each
                        // frame-buffer change and keeps the bubble over its point.
                        mapView.getModel().frameBufferModel.addObserver(this);

                        try {
                            mapView.setClickable(true);
                            mapView.getMapScaleBar().setVisible(false);
                            mapView.setBuiltInZoomControls(false);

                            poiInfoView = new MapBubbleView(context);
                            poiInfoView.bubble.setClickable(true);
                            poiInfoView.bubble.setOnClickListener(this.clickListener);
                            // Turns 300 by 125 dp into pixels for the bubble; at a density of 2.0
                            // this gives 600 by 250 px.
                            int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
                            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
                            poiInfoView.layoutParams = new FrameLayout.LayoutParams(width, height);
                            view.addView(poiInfoView, poiInfoView.layoutParams);
                            poiInfoView.setVisibility(View.GONE);

                            // A persistent tile cache named "mapcache", sized with the display
                            // tile size, a screen ratio of 1 and the frame buffer's overdraw
                            // factor.
                            TileCache tileCache = AndroidUtil.createTileCache(
                                    context, "mapcache",
                                    mapView.getModel().displayModel.getTileSize(),
                                    1f,
                                    mapView.getModel().frameBufferModel.getOverdrawFactor());

                            MapFile mapFile = new MapFile(file);
                            offlineLayer = new MapTileLayer(this, tileCache, mapFile, mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
                            offlineLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);

                            mapView.getLayerManager().getLayers().add(offlineLayer);

                            // getDouble throws JSONException if a config key is missing; this
                            // catch only prints it, and mapView stays non-null, so the retry
                            // clause above does not run again.
                            mapView.setCenter(new LatLong(MyApplication.config.getDouble("LOCATION_LAT"), MyApplication.config.getDouble("LOCATION_LON")));
                            mapView.setZoomLevel((byte)8);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The two displays are exclusive: infoWindowFragment.getView() is hidden whenever mapView
                // is shown, and the reverse online.
                infoWindowFragment.getView().setVisibility(View.GONE);
                if (mapView!=null) {
                    mapView.setVisibility(View.VISIBLE);
                }
            }
            else {
                infoWindowFragment.getView().setVisibility(View.VISIBLE);
                if (mapView!=null) {
                    mapView.setVisibility(View.GONE);
                }
            }

            // The offline bubble is hidden on every display switch.
            if (poiInfoView!=null) {
                poiInfoView.setVisibility(View.GONE);
            }
        }

        // Posts MapRefreshRunnable to the calling thread's looper 300 ms later, on every call,
        // even when nothing changed.
        new Handler().postDelayed(new MapRefreshRunnable(this), 300);
    }

    /**
     * Only ever hides the app bar; a later showToolbar of true does not show it again. Needs the
     * buttons set up by onActivityCreated first.
     */
    public void refreshMapView() {
        AppBarLayout appBar = (AppBarLayout)rootView.findViewById(R.id.appbar);
        if (!showToolbar) {
            appBar.setVisibility(View.GONE);
        }
        refreshMapMode();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView = getView();
        this.app = (MyApplication)this.getContext().getApplicationContext();

        this.infoWindowFragment = (MapInfoWindowFragment) getChildFragmentManager().findFragmentById(R.id.infoWindowMap);
        mapInfoWindowHost = infoWindowFragment.infoWindowManager();
        // Open info windows are hidden when the map is flung.
        mapInfoWindowHost.setHideOnFling(true);

        OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                TabMap.this.googleMap = googleMap;

                // 20 dp of bottom and 40 dp of top padding keep map controls clear of overlaid
                // views; at a density of 3 that is 60 and 120 px.
                int paddingBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, TabMap.this.getResources().getDisplayMetrics());
                int paddingTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, TabMap.this.getResources().getDisplayMetrics());
                TabMap.this.googleMap.setPadding(0, paddingTop, 0, paddingBottom);
                TabMap.this.googleMap.getUiSettings().setMapToolbarEnabled(true);

                googleMap.setOnMarkerClickListener(TabMap.this);
                try {
                    // Starts at the configured location at zoom 8; a missing config key throws
                    // JSONException and leaves the camera where it was.
                    CameraUpdate cp = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.config.getDouble("LOCATION_LAT"), MyApplication.config.getDouble("LOCATION_LON")), 8);
                    TabMap.this.googleMap.moveCamera(cp);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ((SupportMapFragment)infoWindowFragment.getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(mapReadyCallback);

        mapInfoWindowHost.setWindowShowListener(this);
        mapInfoWindowHost.setOnMapClickListener(new NoOpMapClickListener());

        context = getContext();

        ImageButton filterButton = (ImageButton)rootView.findViewById(R.id.filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog list from the cached chapters whose chapter_id is 2, 3, 4, 5
                // or 9, in the key order of the JSON object; a JSON error stops the scan, keeping
                // the names found so far.
                ArrayList<String> chapterNames = new ArrayList<String>();
                JSONObject chapterData = new JSONObject();
                try {
                    String jsonData = app.getDatabase().getCachedData("chapters");
                    if (jsonData != null) {
                        chapterData = new JSONObject(jsonData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Iterator<String> keys = chapterData.keys();
                    while (keys.hasNext()) {
                        JSONObject chapter = chapterData.getJSONObject(keys.next());
                        int id = chapter.getInt("chapter_id");
                        if (id == 2 || id == 3 || id == 4 || id == 5 || id == 9) {
                            chapterNames.add(app.getLocalizedString(chapter, "chapter_title"));
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                final String[] names = chapterNames.toArray(new String[0]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Categories");
                // Each toggle updates the filter, clears the guard and reruns showRoute at once,
                // so markers change while the dialog is still open.
                DialogInterface.OnMultiChoiceClickListener choiceListener = new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        categoryFilter[which] = isChecked;
                        routeLoading = false;
                        showRoute();
                    }
                };
                builder.setMultiChoiceItems(names, categoryFilter, choiceListener);
                builder.show();
            }
        });

        final ImageButton locationButton = (ImageButton)rootView.findViewById(R.id.loc);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online part runs only if fine location is already granted; no permission
                // request is made here. It shows the location dot, hides the Google location
                // button and animates to the last fix at zoom 14.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setMyLocationButtonEnabled(false);

                    if (app.lastLocation!=null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(app.lastLocation.getLatitude(), app.lastLocation.getLongitude()), 14));
                    }
                }
                // The offline part runs whether or not the permission is granted.
                if (mapView != null) {
                    if (locationOverlay == null) {
                        try {
                            // Built once: a position icon plus a circle with a translucent blue
                            // fill (alpha 48) and a stronger blue 2 px stroke (alpha 160). Both
                            // start with no position and a radius of 0 until setPosition is
                            // called.
                            Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.ic_maps_indicator_current_position));
                            Marker marker = new Marker(null, bitmap, 0, 0);
                            int fillColor = AndroidGraphicFactory.INSTANCE.createColor(48, 0, 0, 255);
                            Style fillStyle = Style.FILL;
                            Paint fillPaint = AndroidGraphicFactory.INSTANCE.createPaint();
                            fillPaint.setColor(fillColor);
                            fillPaint.setStrokeWidth(0);
                            fillPaint.setStyle(fillStyle);
                            int strokeColor = AndroidGraphicFactory.INSTANCE.createColor(160, 0, 0, 255);
                            Style strokeStyle = Style.STROKE;
                            Paint strokePaint = AndroidGraphicFactory.INSTANCE.createPaint();
                            strokePaint.setColor(strokeColor);
                            strokePaint.setStrokeWidth(2);
                            strokePaint.setStyle(strokeStyle);
                            // A Circle with a fill color and a stroke.
                            Circle circle = new Circle(null, 0, fillPaint, strokePaint);

                            locationOverlay = new LocationOverlay(marker, circle);
                            mapView.getLayerManager().getLayers().add(locationOverlay);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared first so that, with no fix yet, the first later "location" event
                    // centers the map in onMessageEvent.
                    locationCentered = false;
                    // MyApplication.lastLocation and app.lastLocation name the same static field.
                    if (MyApplication.lastLocation != null && locationOverlay != null) {
                        locationOverlay.setPosition(app.lastLocation.getLatitude(), app.lastLocation.getLongitude(), app.lastLocation.getAccuracy());
                        mapView.getModel().mapViewPosition.setCenter(new LatLong(app.lastLocation.getLatitude(), app.lastLocation.getLongitude()));
                        mapView.getModel().mapViewPosition.setZoomLevel((byte)16, false);
                        locationCentered = true;
                    }
                }
            }
        });

        mapButton = (Button)rootView.findViewById(R.id.map);
        mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.offlineMapMode = 0;
                refreshMapMode();
            }
        });

        satelliteButton = (Button)rootView.findViewById(R.id.satellite);
        satelliteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.offlineMapMode = 1;
                refreshMapMode();
            }
        });
        offlineButton = (Button)rootView.findViewById(R.id.offline);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no map downloaded, this opens DownloadActivity and leaves the mode
                // unchanged; the "offline-downloaded" event later clicks this button again.
                if (!app.hasOfflineMap()) {
                    Intent intent = new Intent(context, DownloadActivity.class);
                    context.startActivity(intent);
                    return;
                }
                app.offlineMapMode = 2;
                refreshMapMode();
            }
        });

        // getActiveNetworkInfo() returns null when no network is active, which counts as offline
        // here.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasNet = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        if (!hasNet && app.hasOfflineMap()) {
            offlineButton.performClick();
        }
    }

    /**
     * Click handler for the offline bubble. Its tag holds the POI id set by showPoiInfo, and
     * clicks are ignored in the single-POI view (poiId set).
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (poiId!=null) {
                return;
            }
            Intent nextScreen = new Intent(context, Article.class);
            String article = app.getDatabase().getArticleJson(v.getTag().toString());
            nextScreen.putExtra("article", article);
            nextScreen.putExtra("chapter", poiChapterMap.get(v.getTag().toString()));
            context.startActivity(nextScreen);
        }
    };

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        CameraPosition position = this.googleMap.getCameraPosition();
        // The float zoom is truncated, for example 14.7 becomes 14. The north offset is then 90 /
        // 2^14, about 0.0055 degrees, while at zoom 8 it is 90 / 256, about 0.35 degrees.
        int zoomLevel = (int)position.zoom;
        // Center the camera slightly north of the marker, scaled by the zoom level
        double y = marker.getPosition().latitude + (90 / Math.pow(2, zoomLevel));
        CameraUpdate cp = CameraUpdateFactory.newLatLngZoom(new LatLng(y, marker.getPosition().longitude), zoomLevel);
        this.googleMap.animateCamera(cp);

        if (this.selectedInfoWindow != null) {
            mapInfoWindowHost.hide(this.selectedInfoWindow, false);
        }
        // SOS markers carry no snippet, so in sos mode the tap only moves the camera.
        if (chapterId!=null && chapterId.equals("sos")) {

        }
        else {
            ArticleDatabase database = app.getDatabase();
            // The snippet carries the news id assigned in showRoute.
            String markerId = marker.getSnippet();
            ArticleItem article = database.getArticle(markerId);
            // Hidden or unset articles consume the click after the camera move, with no window
            // shown.
            if (article.show==null || article.show == 0) {
                return true;
            }

            // The window is placed with an offset of 0 horizontally and 50 vertically from the
            // marker.
            InfoWindow.MarkerSpecification infoWindowConfig = new InfoWindow.MarkerSpecification(0, 50);
            InfoWindowFragment innerWindowFragment = new InfoWindowFragment();
            this.selectedInfoWindow = new InfoWindow(marker, infoWindowConfig, innerWindowFragment);
            mapInfoWindowHost.show(this.selectedInfoWindow);
            String markerTitle = marker.getTitle();
            innerWindowFragment.titleView.setText(markerTitle);

            article.updateDistance(app.lastLocation);
            // The distance row is hidden when the formatted distance is empty.
            innerWindowFragment.distanceView.setText(app.formatDistance(article.distance));
            innerWindowFragment.distanceView.setVisibility(
                    (innerWindowFragment.distanceView.getText()!=null) &&
                    (innerWindowFragment.distanceView.getText().length()>0)
                    ? View.VISIBLE
                    : View.GONE
            );

            try {
                // The image URL is BASE_URL from the config, a fixed path and the article's image
                // name; a missing BASE_URL leaves the image empty.
                String big_image_url = MyApplication.config.getString("BASE_URL") + "/uploads/i/i/" + article.image;
                Picasso.get().load(big_image_url).into(
                        innerWindowFragment.imageView, null);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if (poiId!=null) {
                innerWindowFragment.arrowView.setVisibility(View.GONE);
            }

            innerWindowFragment.popupLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onPoiInfoWindowClick(article);
                }
            });
        }
        // Returning true tells Google Maps the click is handled, so its default centering and
        // built-in info window do not run.
        return true;
    }

    /**
     * Hides the open info window with animation and forgets it, then opens the Article screen with
     * the article JSON and its chapter from poiChapterMap.
     */
    protected void onPoiInfoWindowClick(ArticleItem poi) {
        if (mapInfoWindowHost!=null && selectedInfoWindow!=null) {
            mapInfoWindowHost.hide(this.selectedInfoWindow, true);
            selectedInfoWindow=null;
        }
        Intent nextScreen = new Intent(context, Article.class);
        String article = app.getDatabase().getArticleJson("" + poi.id);
        nextScreen.putExtra("article", article);
        nextScreen.putExtra("chapter", poiChapterMap.get("" + poi.id));
        context.startActivity(nextScreen);
    }

    public InfoWindow selectedInfoWindow;

    /**
     * Offline counterpart of the info window, called from the tap handlers of the markers built in
     * showRoute. marker.id holds the POI id assigned there.
     */
    public static void showPoiInfo(final TabMap tabMap, final MapMarker marker) {
        if (tabMap.poiInfoView == null) {
            return;
        }
        if (tabMap.chapterId!=null && tabMap.chapterId.equals("sos")) {
            return;
        }
        try {
            ArticleItem poi = tabMap.app.getDatabase().getArticle(marker.id);
            if (poi.show==null || poi.show == 0) {
                return;
            }
            poi.updateDistance(MyApplication.lastLocation);

            tabMap.poiInfoView.setTitle(poi.title);
            // The animation starts here, while the margins below use the current projection;
            // onChange then moves the bubble as the new frames are drawn.
            tabMap.mapView.getModel().mapViewPosition.animateTo(new LatLong(poi.lat, poi.lon));

            tabMap.poiInfoView.setKm(tabMap.app.formatDistance(poi.distance));
            tabMap.poiInfoView.position = new LatLong(poi.lat, poi.lon);
            Point pp = tabMap.mapView.getMapViewProjection().toPixels(tabMap.poiInfoView.position);
            int cw = tabMap.poiInfoView.container.getWidth();
            int ch = tabMap.poiInfoView.container.getHeight();

            // Centers the bubble horizontally above the point. For a point at (500, 800) and a 400
            // by 200 container, the left margin is 300 and the top margin is 600; before its first
            // layout the container measures 0 by 0.
            tabMap.poiInfoView.layoutParams.setMargins((int) pp.x - cw / 2, (int) pp.y - ch, 0, 0);
            tabMap.poiInfoView.setLayoutParams(tabMap.poiInfoView.layoutParams);
            tabMap.poiInfoView.show();
            // The tag is the id that clickListener later reads to open the article.
            tabMap.poiInfoView.bubble.setTag(marker.id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowShowStarted(InfoWindow infoWindow) {
    }

    @Override
    public void onWindowShown(InfoWindow infoWindow) {
    }

    @Override
    public void onWindowHideStarted(InfoWindow infoWindow) {
    }

    @Override
    public void onWindowHidden(InfoWindow infoWindow) {
    }

    /**
     * Paired with onStop(): both pass this fragment to the same EventBus.getDefault() instance.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs only when routeLoading is false. It removes markers from the active map only, then
     * takes the sos, single-POI, single-chapter or category-filter branch. Finally it fits the
     * camera to every included point.
     */
    public void showRoute() {
        Log.e("map", "showRoute");
        if (routeLoading) {
            return;
        }
        routeLoading = true;
        Log.e("map", "showRoute start");

        if (offlineMode){
            for (String key : markerMap.keySet()) {
                MapMarker poiMarker = markerMap.get(key);
                mapView.getLayerManager().getLayers().remove(poiMarker);
            }
            markerMap.clear();
        }
        else {
            this.googleMap.clear();
            poiMarkers.clear();
        }

        // showSosMarkers clears routeLoading at its end, and this line sets it back to true, so
        // later calls stop at the guard until a mode change, filter toggle or "mapfav" clears it.
        if (this.chapterId!=null && this.chapterId.equals("sos")) {
            showSosMarkers();
            routeLoading = true;
            return;
        }

        JSONObject chapterData = new JSONObject();
        try {
            String jsonData = this.app.getDatabase().getCachedData("chapters");
            if (jsonData != null) {
                chapterData = new JSONObject(jsonData);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray newsData = new JSONArray();
        try {
            String jsonData = this.app.getDatabase().getCachedData("bindings");
            if (jsonData != null) {
                newsData = new JSONArray(jsonData);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        Resources resources = this.context.getResources();

        final BitmapDescriptor favoriteIcon = BitmapDescriptorFactory.fromResource(R.drawable.favorites_icon);
        final Drawable favoriteDrawable = resources.getDrawable(R.drawable.favorites_icon);

        ArrayList<Integer> chapterIds = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Single-POI branch: it needs chapterId to be a key of the cached chapters for the icon;
        // any failure is only printed.
        if (poiId!=null && !showToolbar) {
            try {
                ArticleItem poi = app.getDatabase().getArticle(poiId);
                if (poi.show==null || poi.show == 0) {
                    return;
                }
                // Coordinates of exactly 0,0 are treated as missing, so nothing is drawn.
                if (poi.lat==0 && poi.lon==0) {
                    return;
                }

                JSONObject chapter = chapterData.getJSONObject(this.chapterId);
                // The icon drawable is looked up by name as chapter_url plus "_icon".
                int resourceId = resources.getIdentifier(chapter.getString("chapter_url") + "_icon", "drawable", context.getPackageName());
                final BitmapDescriptor chapterIcon = BitmapDescriptorFactory.fromResource(resourceId);
                final Drawable chapterDrawable = resources.getDrawable(resourceId);

                if (!offlineMode) {
                    MarkerOptions markerOpts = new MarkerOptions();
                    markerOpts.position(new LatLng(poi.lat, poi.lon));
                    markerOpts.title(poi.title);
                    markerOpts.icon(isFavorite(poiId) ? favoriteIcon : chapterIcon);
                    markerOpts.snippet(poiId);
                    com.google.android.gms.maps.model.Marker marker = this.googleMap.addMarker(markerOpts);
                    poiMarkers.put(poiId, marker);
                }

                builder.include(new LatLng(poi.lat, poi.lon));

                if (offlineMode) {
                    Drawable drawable = isFavorite(poiId) ? favoriteDrawable : chapterDrawable;
                    Bitmap pinIcon = AndroidGraphicFactory.convertToBitmap(drawable);
                    // A negative offset of half the bitmap height lifts the pin so its bottom edge
                    // sits on the point; a 48 px icon is lifted by 24 px.
                    MapMarker poiMarker = new MapMarker(new LatLong(poi.lat, poi.lon), pinIcon, -pinIcon.getHeight() / 2) {
                        @Override
                        public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                            if (this.contains(layerXY, tapXY)) {
                                TabMap.showPoiInfo(TabMap.this, this);
                                return true;
                            }
                            return false;
                        }
                    };
                    poiMarker.id = ""+poi.id;
                    mapView.getLayerManager().getLayers().add(poiMarker);

                    markerMap.put(poiMarker.id, poiMarker);

                    mapView.getModel().mapViewPosition.setCenter(new LatLong(poi.lat, poi.lon));
                    mapView.getModel().mapViewPosition.setZoomLevel((byte)16, false);
                }

                // The Google camera is moved in both modes, so this line needs googleMap to be
                // ready even offline.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(poi.lat, poi.lon), 16);
                this.googleMap.moveCamera(cu);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The guard stays set after a single POI, so repeated calls do nothing until something
            // clears it.
            routeLoading = true;
            return;
        }

        // Single-chapter branch: it keeps the subchapters whose chapter_id string equals chapterId
        // and lists their localized titles.
        if (this.chapterId!=null && !showToolbar) {
            chapterIds.add(Integer.parseInt(this.chapterId));

            JSONObject subchapterData = new JSONObject();
            try {
                String jsonData = this.app.getDatabase().getCachedData("subchapters");
                if (jsonData != null) {
                    subchapterData = new JSONObject(jsonData);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            subchapterNames = new ArrayList<>();
            this.subchapters = new JSONArray();
            try {
                Iterator<String> keys = subchapterData.keys();
                while (keys.hasNext()) {
                    JSONObject subchapter = subchapterData.getJSONObject(keys.next());
                    if (subchapter.getString("chapter_id").equals(this.chapterId)) {
                        this.subchapters.put(subchapter);
                        String title = app.getLocalizedString(subchapter, "subchapter_title");
                        subchapterNames.add(title);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // The filter only grows, as an all-false array; with 15 subchapters and 12 entries it
            // becomes 15 entries and the earlier choices are lost.
            if (subchapters.length() > subchapterFilter.length) subchapterFilter = new boolean[subchapters.length()];
        }
        else {
            // categoryFilter positions 0 to 4 map to chapter ids 2, 3, 4, 5 and 9; later positions
            // are not read here.
            if (categoryFilter[0])
                chapterIds.add(2);
            if (categoryFilter[1])
                chapterIds.add(3);
            if (categoryFilter[2])
                chapterIds.add(4);
            if (categoryFilter[3])
                chapterIds.add(5);
            if (categoryFilter[4])
                chapterIds.add(9);
        }

        try {
            Log.e("map", "poi start");
            for (int chapterId : chapterIds) {
                JSONObject chapter = chapterData.getJSONObject(""+chapterId);
                int resourceId = resources.getIdentifier(chapter.getString("chapter_url") + "_icon", "drawable", context.getPackageName());
                final BitmapDescriptor chapterIcon = BitmapDescriptorFactory.fromResource(resourceId);
                final Drawable chapterDrawable = resources.getDrawable(resourceId);

                ArrayList<String> newsIds = new ArrayList<String>();
                // Collects every news id bound to this chapter in the bindings list, keeping any
                // duplicates.
                for (int i=0; i<newsData.length(); i++) {
                    JSONObject binding = newsData.getJSONObject(i);
                    if (binding.getInt("chapter_id")==chapterId) {
                        String newsId = binding.getString("news_id");
                        newsIds.add(newsId);
                    }
                }

                // Narrowing happens only if at least one subchapter is checked; with none checked,
                // all news of the chapter stay.
                if (subchapters.length()>0) {
                    // news_subchapters is read once and then reused from subchapterBindings.
                    if (subchapterBindings==null) {
                        subchapterBindings = new JSONArray();
                        try {
                            String jsonData = this.app.getDatabase().getCachedData("news_subchapters");
                            if (jsonData != null) {
                                subchapterBindings = new JSONArray(jsonData);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    ArrayList<Integer> checkedSubchapterIds = new ArrayList<>();
                    if (this.subchapters.length()>0) {
                        for (int i=0; i<this.subchapters.length(); i++) {
                            if (subchapterFilter[i]) {
                                JSONObject subchapter = this.subchapters.getJSONObject(i);
                                checkedSubchapterIds.add(subchapter.getInt("subchapter_id"));
                            }
                        }
                    }
                    // Example: news ids [10, 11, 12], checked subchapter [7], and bindings (10,7),
                    // (11,8), (12,7) give [10, 12]. A news item bound to two checked subchapters
                    // appears twice.
                    if (checkedSubchapterIds.size()!=0) {
                        ArrayList<String> alteredNewsIds = new ArrayList<String>();
                        for (int i = 0; i < subchapterBindings.length(); i++) {
                            JSONObject newsSubchapter = subchapterBindings.getJSONObject(i);
                            if (newsIds.contains(newsSubchapter.getString("news_id")) && checkedSubchapterIds.contains(newsSubchapter.getInt("subchapter_id"))) {
                                alteredNewsIds.add(newsSubchapter.getString("news_id"));
                            }
                        }
                        newsIds = alteredNewsIds;
                    }
                }

                for (String newsId : newsIds) {
                    if (favoritesOnly) {
                        if (!isFavorite(newsId)) {
                            continue;
                        }
                    }
                    ArticleItem poi = app.getDatabase().getArticle(newsId);

                    // Recorded before the visibility and coordinate checks, so skipped articles
                    // are mapped too.
                    poiChapterMap.put(newsId, chapterId + "");

                    if (poi.show!=null && poi.show!=0) {
                        if (!(poi.lat==0 && poi.lon==0)) {
                            if (!offlineMode) {
                                MarkerOptions markerOpts = new MarkerOptions();
                                markerOpts.position(new LatLng(poi.lat, poi.lon));
                                markerOpts.title(poi.title);
                                markerOpts.icon(isFavorite(newsId) ? favoriteIcon : chapterIcon);
                                markerOpts.snippet(newsId);
                                com.google.android.gms.maps.model.Marker marker = this.googleMap.addMarker(markerOpts);
                                poiMarkers.put(newsId, marker);
                            }

                            builder.include(new LatLng(poi.lat, poi.lon));

                            if (offlineMode) {
                                Drawable drawable = isFavorite(newsId) ? favoriteDrawable : chapterDrawable;
                                Bitmap pinIcon = AndroidGraphicFactory.convertToBitmap(drawable);
                                MapMarker poiMarker = new MapMarker(new LatLong(poi.lat, poi.lon), pinIcon, -pinIcon.getHeight() / 2) {
                                    @Override
                                    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                                        if (this.contains(layerXY, tapXY)) {
                                            TabMap.showPoiInfo(TabMap.this, this);
                                            return true;
                                        }
                                        return false;
                                    }
                                };
                                poiMarker.id = ""+poi.id;
                                // Offline pins are deduplicated by id; online, a repeated id adds
                                // a second marker and replaces the map entry.
                                if (!markerMap.containsKey(poiMarker.id)) {
                                    mapView.getLayerManager().getLayers().add(poiMarker);
                                    markerMap.put(poiMarker.id, poiMarker);
                                }
                            }
                        }
                    }
                }
            }
            Log.e("map", "poi end");

            // LatLngBounds.Builder.build() throws IllegalStateException when no point was
            // included; the outer catch then clears routeLoading.
            LatLngBounds bounds = builder.build();

            if (!offlineMode) {
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
                try {
                    // The height leaves out four paddings; at a density of 2, padding is 70 px, so
                    // a 1600 px tall view gives 1320 px.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, rootView.getWidth(), rootView.getHeight() - padding * 4, padding);
                    this.googleMap.animateCamera(cu);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    routeLoading = false;
                    Log.e("map", "e1");
                }
            }
            if (offlineMode) {
                // When the points share a latitude or a longitude, for example a single point, the
                // box has no extent, so the map centers on the northeast corner at zoom 16
                // instead.
                if (bounds.northeast.latitude!=bounds.southwest.latitude && bounds.northeast.longitude!=bounds.southwest.longitude) {
                    BoundingBox boundingBox = new BoundingBox(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                    Dimension mapSize = mapView.getModel().mapViewDimension.getDimension();
                    mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(boundingBox.getCenterPoint(), LatLongUtils.zoomForBounds(mapSize, boundingBox, mapView.getModel().displayModel.getTileSize())));
                }
                else {
                    mapView.getModel().mapViewPosition.setCenter(new LatLong(bounds.northeast.latitude, bounds.northeast.longitude));
                    mapView.getModel().mapViewPosition.setZoomLevel((byte)16, false);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            routeLoading = false;
            Log.e("map", "e2");
        }
        Log.e("map", "showRoute end");
    }

    /**
     * Draws the emergency points for categories 1 to 6, whose icon names sit at the same positions
     * in iconNames; a non-empty poiId keeps only that category, for example "3" keeps only the
     * entry drawn with fire_icon.
     */
    public void showSosMarkers() {
        String[] iconNames = new String[]{"", "police", "medical_emergency", "fire", "tourist_police", "immigration", "lost_and_found"};
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        JSONObject sosData = new JSONObject();
        try {
            String jsonData = this.app.getDatabase().getCachedData("sos");
            if (jsonData != null) {
                sosData = new JSONObject(jsonData);
            }

            for (int i=1; i<=6; i++) {
                if (poiId!=null && poiId.length()>0 && !poiId.equals(""+i)) {
                    continue;
                }

                // A missing category key throws and abandons the remaining categories, since the
                // catch is outside the loop.
                JSONObject item = sosData.getJSONObject(""+i);
                JSONArray markers = item.getJSONArray("markers");

                Resources resources = this.context.getResources();
                int resourceId = resources.getIdentifier(iconNames[i] + "_icon", "drawable", context.getPackageName());
                final BitmapDescriptor sosIcon = BitmapDescriptorFactory.fromResource(resourceId);
                final Drawable sosDrawable = resources.getDrawable(resourceId);

                for (int j=0; j<markers.length(); j++) {
                    MarkerOptions markerOpts = new MarkerOptions();
                    markerOpts.position(new LatLng(markers.getJSONObject(j).getDouble("lat"), markers.getJSONObject(j).getDouble("lon")));
                    markerOpts.icon(sosIcon);
                    // Google markers are added in both modes and carry no title or snippet.
                    this.googleMap.addMarker(markerOpts);

                    if (offlineMode) {
                        Bitmap pinIcon = AndroidGraphicFactory.convertToBitmap(sosDrawable);
                        // Offline, SosMarker pins are drawn that do not react to taps.
                        SosMarker sosPin = new SosMarker(new LatLong(markers.getJSONObject(j).getDouble("lat"), markers.getJSONObject(j).getDouble("lon")), pinIcon, -pinIcon.getHeight() / 2);
                        mapView.getLayerManager().getLayers().add(sosPin);
                    }

                    builder.include(new LatLng(markers.getJSONObject(j).getDouble("lat"), markers.getJSONObject(j).getDouble("lon")));
                }
            }

            LatLngBounds bounds = builder.build();
            int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, rootView.getWidth(), rootView.getHeight()-padding*4, padding);
                this.googleMap.animateCamera(cu);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Offline, the view fits the SOS box and panning is also limited to that box.
            if (offlineMode) {
                BoundingBox boundingBox = new BoundingBox(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                Dimension mapSize = mapView.getModel().mapViewDimension.getDimension();
                mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(boundingBox.getCenterPoint(), LatLongUtils.zoomForBounds(mapSize, boundingBox, mapView.getModel().displayModel.getTileSize())));
                BoundingBox bbox = new BoundingBox(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                mapView.getModel().mapViewPosition.setMapLimit(bbox);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared here, but showRoute sets the guard back to true right after this returns.
        routeLoading = false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
    }

    /**
     * Runs on the main thread. A location message may come before any fix (lastLocation null).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage msg) {
        if (msg.name.equals("location") && app.lastLocation == null) return;
        if (msg.name.equals("location")) {
            if (locationOverlay!=null) {
                locationOverlay.setPosition(app.lastLocation.getLatitude(), app.lastLocation.getLongitude(), app.lastLocation.getAccuracy());
                // Centers only once per location-button press, and only after the overlay exists.
                if (mapView!=null && !locationCentered) {
                    mapView.getModel().mapViewPosition.setCenter(new LatLong(app.lastLocation.getLatitude(), app.lastLocation.getLongitude()));
                    mapView.getModel().mapViewPosition.setZoomLevel((byte)16, false);
                    locationCentered = true;
                }
            }
        }
        // After a download the click finds the map and switches to mode 2.
        if (msg.name.equals("offline-downloaded") && app.hasOfflineMap()) {
            offlineButton.performClick();
        }
        // Turns on favorites-only and the category flags, and clears the guard; it does not call
        // showRoute itself.
        if (msg.name.equals("mapfav")) {
            routeLoading = false;
            favoritesOnly = true;
            categoryFilter[0] = true;
            categoryFilter[1] = true;
            categoryFilter[2] = true;
            categoryFilter[3] = true;
            categoryFilter[4] = true;
            categoryFilter[5] = true;
        }
    }

    @Override
    public synchronized void onChange() {
        if (poiInfoView.position!=null) {
            Point pp = mapView.getMapViewProjection().toPixels(poiInfoView.position);
            int cw = poiInfoView.container.getWidth();
            int ch = poiInfoView.container.getHeight();
            poiInfoView.layoutParams.setMargins((int)pp.x-cw/2, (int)pp.y-ch, 0, 0);
            poiInfoView.setLayoutParams(poiInfoView.layoutParams);
        }
    }

    /**
     * Compares ids as strings against the application's favorites list.
     */
    public boolean isFavorite(String key) {
        ArrayList<String> favorites = MyApplication.getFavorites();
        return favorites.contains(key);
    }
}
