/*
 * Shows the network's stations as markers on a Google map or on an offline mapsforge map read from
 * offline.map. Map buttons set mapTypeIndex, updateMapTypeButtons turns it into offlineMode and
 * toggleOfflineMap applies it, redrawing markers 700 ms later. A marker tap goes through
 * selectStation or selectMapStation, which open an info window and end in showStation to fill the
 * sliding bottom panel. The from and to buttons write the static AppState station ids and start a
 * route search. Results and other commands arrive as EventBus text messages in onMessageEvent, and
 * redrawStations fades stations off the selected route.
 */
package com.dordafen.metro;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.dordafen.travel.DownloadActivity;
import com.dordafen.travel.amsterdam.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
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
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.common.Observer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

/**
 * Listens in five roles: info window show events (all four callbacks are empty), marker taps on
 * the main Google map, permission results, GPS updates through LocationListener, and mapsforge
 * Observer changes on the offline frame buffer, which onChange uses to keep the station bubble
 * over its station.
 */
public class MetroMapFragment extends Fragment implements InfoWindowManager.WindowShowListener, GoogleMap.OnMarkerClickListener, ActivityCompat.OnRequestPermissionsResultCallback, LocationListener, Observer {
    /**
     * Fallback index into the icon lists of showStation and redrawStations: a line_icon value of 7
     * or more, past the seven icons, uses index 0, the first drawable added.
     */
    public static final int DEFAULT_ICON_INDEX = 0;
    public Context context;
    /**
     * Map of the bottom panel, from R.id.botmap. It stays null until its ready callback runs, so
     * showStation skips its camera move before then, and the callback replays showStation for a
     * station already chosen.
     */
    public GoogleMap googleMap;
    /**
     * Main map inside infoWindowFragment, null until its ready callback; updateMapTypeButtons
     * skips the map type while it is null, and redrawStations clears and refills it on every run.
     */
    public GoogleMap googleMapRef = null;
    public AppState stationHelper = AppState.getInstance();
    /**
     * Maps station_id to Google Marker, emptied and refilled by each redrawStations run; stations
     * with a zero latitude or longitude never get an entry, so lookups for them return null.
     */
    public HashMap stationMarkers = new HashMap();
    /**
     * Offline main map, built on the first switch to offline with a usable offline.map and
     * afterwards only shown or hidden; stationLayers and currentLocationMarker are its layers, and
     * stationInfoWindow sits above it in the same FrameLayout.
     */
    public MapView mapView = null;
    /**
     * Offline preview in the bottom panel, created on the first EXPANDED state without network and
     * then reused; it is hidden whenever the panel collapses or hides, or expands with network.
     */
    public MapView botMapView = null;
    /**
     * Requested mode, written by updateMapTypeButtons; offlineActive is the mode last applied by
     * toggleOfflineMap, which acts only while the two differ.
     */
    public boolean offlineMode = false;
    public boolean offlineActive = false;
    /**
     * 0 is the normal Google map, 1 hybrid, 2 offline; the layer button and updateMapTypeButtons
     * wrap 3 back to 0.
     */
    public int mapTypeIndex = 0;
    public Button mapButton;
    public Button satelliteButton;
    public Button offlineButton;

    public TextView stationNameView;
    public TextView messageView;
    public TextView lineNameView;
    public TextView lineMarkView;
    public TextView openHoursView;
    /**
     * Station shown in the bottom panel, set by showStation and cleared whenever the panel is
     * hidden by close, a map click, a new selection or the "slidedown" message; the panel
     * listener, the maps button and navigation read it.
     */
    public String activeStationId;
    public SlidingUpPanelLayout slidingPanel;
    public Button schemeButton;
    public LinearLayout transfersLayout;
    public LinearLayout transfersListLayout;
    public View rootView;
    public MapInfoWindowFragment infoWindowFragment;
    public MapTapLayer offlineLayer;
    public ConsumeTouchLayer botOfflineLayer;
    public LinearLayout distanceLayout;
    public TextView distanceView;
    public ImageButton cancelRouteButton;
    public ImageButton shareButton;
    /**
     * Set when location permission is denied or a "locationPermission" message does not carry 1;
     * the next "location" message then shows the info dialog and clears it.
     */
    public boolean locationRequested = false;
    /**
     * Makes requestLocation ask for permission at most once per fragment instance; later calls
     * without permission return at once.
     */
    public boolean permissionRequested = false;
    public LocationManager locationManager;

    public InfoWindowManager infoWindowManager;
    public InfoWindow infoWindow;
    /**
     * Station of the info window or bubble opened last, set by selectStation and selectMapStation;
     * the from and to listeners copy it into AppState.
     */
    public String selectedStationId;
    public SlideDownView slideDownView;
    public StationInfoPanel stationInfoWindow;
    /**
     * Location overlay on the offline map, created by the first location button press while
     * mapView exists; onLocationChanged moves it afterwards.
     */
    public LocationOverlay currentLocationMarker;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_map, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        LinearLayout dragView = (LinearLayout) rootView.findViewById(R.id.dragView);
        // Set before the slide listener is added, so this first state change reaches no listener.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("map", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("map", "onPanelStateChanged " + newState);
                // On expand without network the offline preview is built once and centred on the
                // active station; with network it is hidden.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (!stationHelper.isNetworkAvailable(context)) {
                        if (botMapView == null) {
                            File mapFile = new File(context.getFilesDir().getPath(), "offline.map");
                            long fileSize = mapFile.length();
                            // File.length() is 0 for a missing file, so a missing or empty
                            // offline.map skips the preview, and files over Integer.MAX_VALUE
                            // bytes are skipped too.
                            if (fileSize >= 1 && fileSize <= Integer.MAX_VALUE) {
                                // Mapsforge needs its graphic factory before a MapView is made; it
                                // is set up from the application context each time a map view is
                                // created.
                                AndroidGraphicFactory.createInstance((Application) AppState.context);
                                FrameLayout mapsLayout = (FrameLayout) rootView.findViewById(R.id.botmaps);

                                botMapView = new MapView(getContext());
                                mapsLayout.addView(botMapView);
                                // Zoom can not go below 8; the preview is made non-clickable and
                                // without scale bar or zoom controls, so it only shows the
                                // station.
                                botMapView.setZoomLevelMin((byte) 8);

                                try {
                                    botMapView.setClickable(false);
                                    botMapView.getMapScaleBar().setVisible(false);
                                    botMapView.setBuiltInZoomControls(false);

                                    // Tile cache named "mapcache", the same name the main offline
                                    // map uses in toggleOfflineMap, sized from the view's tile
                                    // size and overdraw factor at screen ratio 1.
                                    TileCache tileCache = AndroidUtil.createTileCache(context, "mapcache", botMapView.getModel().displayModel.getTileSize(), 1f, botMapView.getModel().frameBufferModel.getOverdrawFactor());
                                    MapFile mapDataStore = new MapFile(mapFile);

                                    // ConsumeTouchLayer renders the map file with the DEFAULT
                                    // theme, while the main offline map uses OSMARENDER.
                                    botOfflineLayer = new ConsumeTouchLayer(tileCache, mapDataStore, botMapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
                                    botOfflineLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);

                                    botMapView.getLayerManager().getLayers().add(botOfflineLayer);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Runs on every expansion, so the preview follows the current station:
                        // centred on its lat and lon at zoom 17; a missing station or coordinate
                        // key ends in the printed JSONException and the view keeps its old
                        // position.
                        if (botMapView != null) {
                            try {
                                JSONObject stationData = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(activeStationId);
                                double stationLat = stationData.getDouble("lat");
                                double stationLng = stationData.getDouble("lon");

                                botMapView.setCenter(new LatLong(stationLat, stationLng));
                                botMapView.setZoomLevel((byte) 17);
                                botMapView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (botMapView != null) {
                            botMapView.setVisibility(View.GONE);
                        }
                    }
                }

                // Only the offline preview is hidden here; the panel's Google map is left as it
                // is.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    if (botMapView != null) {
                        botMapView.setVisibility(View.GONE);
                    }
                }
            }
        };
        slidingPanel.addPanelSlideListener(panelListener);

        // The panel map is looked up in this fragment's own child fragment manager.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.botmap);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapHandle) {
                googleMap = mapHandle;

                // Replays a station chosen before the map was ready, since showStation skipped the
                // camera move then.
                if (activeStationId != null && activeStationId.length() > 0) {
                    showStation(activeStationId);
                }

                // Toolbar off on the small map; the main map turns it on in its own callback.
                googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
        });

        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.botClose);
        // Close hides the panel and forgets the active station; once the offline bubble exists it
        // also hides the bubble and the Google info window, printing any error from hiding, and
        // sets HIDDEN again.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                activeStationId = null;
                if (stationInfoWindow != null) {
                    stationInfoWindow.setVisibility(View.GONE);
                    try {
                        infoWindowManager.hide(infoWindow, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        });

        stationNameView = (TextView) rootView.findViewById(R.id.botStationName);
        lineNameView = (TextView) rootView.findViewById(R.id.botLineName);
        lineMarkView = (TextView) rootView.findViewById(R.id.botLineMark);
        messageView = (TextView) rootView.findViewById(R.id.msg);
        LinearLayout reklamLayout = (LinearLayout) rootView.findViewById(R.id.botGReklam);
        openHoursView = (TextView) rootView.findViewById(R.id.botOpenHours);

        // The line mark background must be a GradientDrawable for this cast; it starts red, and
        // showStation later passes this view to applyLineBadge.
        GradientDrawable drawable = (GradientDrawable) lineMarkView.getBackground();
        drawable.setColor(Color.RED);

        FrameLayout infoHost = (FrameLayout) rootView.findViewById(R.id.content);

        Button mapsButton = (Button) rootView.findViewById(R.id.mapsclick);
        // Opens SecondMapActivity with the active station id as "active_station"; the extra is
        // null when no station is shown.
        mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(getContext(), SecondMapActivity.class);
                mapIntent.putExtra("active_station", activeStationId);
                getContext().startActivity(mapIntent);
            }
        });

        TextView openHours = (TextView) rootView.findViewById(R.id.botOpenHours);

        schemeButton = (Button) rootView.findViewById(R.id.schemeButton);
        transfersLayout = (LinearLayout) rootView.findViewById(R.id.transfers);
        transfersListLayout = (LinearLayout) rootView.findViewById(R.id.transferslist);
        distanceLayout = (LinearLayout) rootView.findViewById(R.id.dist);
        distanceView = (TextView) rootView.findViewById(R.id.distkm);

        Button naviButton = (Button) rootView.findViewById(R.id.naviButton);
        // Opens walking directions to the active station in Google Maps through an https
        // ACTION_VIEW intent; does nothing while no station is active.
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeStationId != null) {
                    try {
                        JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(activeStationId);

                        double lat = station.getDouble("lat");
                        double lon = station.getDouble("lon");

                        Uri.Builder builder = new Uri.Builder();
                        // The URL has path maps/dir/ (the empty segment adds the trailing slash),
                        // api=1, travelmode=walking and destination "lat,lon", for example
                        // "1.5,2.5" before query encoding.
                        builder.scheme("https")
                                .authority("www.google.com")
                                .appendPath("maps")
                                .appendPath("dir")
                                .appendPath("")
                                .appendQueryParameter("api", "1")
                                .appendQueryParameter("travelmode", "walking")
                                .appendQueryParameter("destination", lat + "," + lon);
                        String url = builder.build().toString();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        // Cancel route button, drawn above its siblings and hidden until "routeComplited" arrives
        // with a selected route; its click runs ClearRouteListener.
        cancelRouteButton = (ImageButton) rootView.findViewById(R.id.cancelRoute);
        cancelRouteButton.bringToFront();
        cancelRouteButton.setVisibility(View.GONE);
        cancelRouteButton.setOnClickListener(new ClearRouteListener());

        // Route pages panel, raised above its siblings and set up with the info container and this
        // fragment; onMessageEvent drives its collapse, close, expand, page, reset and adapter
        // calls.
        slideDownView = (SlideDownView) rootView.findViewById(R.id.slide_down_view);
        slideDownView.bringToFront();
        slideDownView.setup(infoHost, this, true);

        // The main map sits inside MapInfoWindowFragment, whose manager draws InfoFragment windows
        // over markers; a fling hides the open window.
        infoWindowFragment = (MapInfoWindowFragment) getChildFragmentManager().findFragmentById(R.id.infoWindowMap);
        infoWindowManager = infoWindowFragment.infoWindowManager();
        infoWindowManager.setHideOnFling(true);
        infoWindowManager.setContainerSpec(new InfoWindowManager.ContainerSpecification(null));

        // Main map ready: padding of 40 dp on top and 20 dp at the bottom shifts controls and the
        // camera centre inward (at density 2, 80 and 40 px), the toolbar is on, and marker taps go
        // to onMarkerClick.
        OnMapReadyCallback callback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapHandle) {
                googleMapRef = mapHandle;
                int markerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
                int mapPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics());
                googleMapRef.setPadding(0, mapPadding, 0, markerPadding);
                googleMapRef.getUiSettings().setMapToolbarEnabled(true);
                mapHandle.setOnMarkerClickListener(MetroMapFragment.this);
            }
        };
        // Found through infoWindowFragment's own child manager, since the map fragment is nested
        // inside it.
        SupportMapFragment mainMapFragment = (SupportMapFragment) infoWindowFragment.getChildFragmentManager().findFragmentById(R.id.mapFragment);

        mainMapFragment.getMapAsync(callback);
        infoWindowManager.setWindowShowListener(this);
        // Map clicks reach the app through the info window manager; a tap on empty map hides the
        // bottom panel and clears the active station.
        infoWindowManager.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                activeStationId = null;
            }
        });

        // Kept as a field because the panel, location and button handlers read it later.
        context = getContext();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        shareButton = (ImageButton) rootView.findViewById(R.id.sharebutton);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share text is the my_route string, a newline and a link made of the base,
                // AppState.sharedText and "#map/<from>/<to>", for example "#map/12/34" for
                // stations 12 and 34.
                String urlPart = "#map/" + AppState.fromStationId + "/" + AppState.toStationId;
                String url = "https://mapshare.example" + AppState.sharedText + urlPart;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.my_route) + "\n" + url);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        });

        ImageButton favBtn = (ImageButton) rootView.findViewById(R.id.fav);
        // favClickListener is a field initialised with the instance, so it already exists here.
        favBtn.setOnClickListener(favClickListener);

        ImageButton locBtn = (ImageButton) rootView.findViewById(R.id.loc);
        locBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without fine location permission this button does nothing; asking happens only
                // through requestLocation. With it, the Google map shows its own location dot and,
                // if a location is known, zooms to it at level 14.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // has permission already
                    googleMapRef.setMyLocationEnabled(true);
                    if (AppState.userLocation != null) {
                        googleMapRef.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppState.userLocation.getLatitude(), AppState.userLocation.getLongitude()), 14));
                    }

                    if (mapView != null) {
                        // mapsforge
                        if (currentLocationMarker == null) {
                            try {
                                Drawable drawable = getResources().getDrawable(R.drawable.ic_maps_indicator_current_position);
                                org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
                                Marker marker = new Marker(null, bitmap, 0, 0);

                                // createColor takes alpha first: an alpha 48 blue fill under a 2
                                // px alpha 160 blue outline.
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

                                Circle circle = new Circle(null, 0, fillPaint, strokePaint);

                                currentLocationMarker = new LocationOverlay(marker, circle);
                                mapView.getLayerManager().getLayers().add(currentLocationMarker);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Without a known location nothing moves; with one, the overlay is placed
                        // and the offline map centred on it.
                        if (AppState.userLocation != null) {
                            if (currentLocationMarker != null) {
                                currentLocationMarker.setPosition(AppState.userLocation.getLatitude(), AppState.userLocation.getLongitude(), AppState.userLocation.getAccuracy());
                            }
                            mapView.setCenter(new LatLong(AppState.userLocation.getLatitude(), AppState.userLocation.getLongitude()));
                        }
                    }
                }
            }
        });

        // Each map type button stores its index and reapplies it.
        mapButton = (Button) rootView.findViewById(R.id.map);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTypeIndex = 0;
                updateMapTypeButtons();
            }
        });
        satelliteButton = (Button) rootView.findViewById(R.id.satellite);
        satelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTypeIndex = 1;
                updateMapTypeButtons();
            }
        });
        offlineButton = (Button) rootView.findViewById(R.id.offline);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTypeIndex = 2;
                updateMapTypeButtons();
            }
        });
        // First application with index 0: offlineMode false equals offlineActive false, so
        // toggleOfflineMap does nothing, and the map type is set only if the main map is already
        // ready.
        updateMapTypeButtons();

        ImageButton layBtn = (ImageButton) rootView.findViewById(R.id.lay);
        layBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0.
                mapTypeIndex++;
                if (mapTypeIndex >= 3) mapTypeIndex = 0;
                updateMapTypeButtons();
            }
        });

        // With no network the fragment starts offline, exactly as if the offline button were
        // pressed.
        if (!stationHelper.isNetworkAvailable(context)) {
            // no internet connection
            offlineButton.performClick();
        }
    }

    /**
     * Applies offlineMode when it differs from offlineActive and returns offlineMode. Enabling
     * hides the Google map host and shows mapView, creating it first if needed; disabling does the
     * reverse. Both hide the bubble and schedule a marker redraw, so repeated clicks on the
     * current type do no work. Example: the offline button from index 0 sets offlineMode true
     * while offlineActive is false, so the offline branch runs once.
     */
    public final boolean toggleOfflineMap() {
        if (offlineMode != offlineActive) {
            // different
            offlineActive = offlineMode;
            if (offlineActive) {
                // need to enable
                if (mapView == null) {
                    // need to create
                    File mapFile = new File(context.getFilesDir().getPath(), "offline.map");
                    long fileSize = mapFile.length();
                    if (fileSize >= 1 && fileSize <= Integer.MAX_VALUE) {
                        AndroidGraphicFactory.createInstance((Application) AppState.context);
                        FrameLayout mapsLayout = (FrameLayout) rootView.findViewById(R.id.maps);

                        mapView = new MapView(getContext());
                        // A fresh view has no fitted camera yet, so routeDrawn is reset and the
                        // next redrawStations fits this view too.
                        routeDrawn = false;
                        mapsLayout.addView(mapView);
                        mapView.setZoomLevelMin((byte) 8);
                        // From here every frame buffer change calls onChange, which moves the
                        // station bubble with the map.
                        mapView.getModel().frameBufferModel.addObserver(this);

                        try {
                            mapView.setClickable(true);
                            mapView.getMapScaleBar().setVisible(false);
                            mapView.setBuiltInZoomControls(false);

                            // Bubble of 300 by 125 dp placed over mapView in the same FrameLayout,
                            // hidden until selectMapStation fills it and places it through the
                            // bubbleParams margins.
                            stationInfoWindow = new StationInfoPanel(context);
                            int bubbleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getResources().getDisplayMetrics());
                            int bubbleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125f, getResources().getDisplayMetrics());
                            stationInfoWindow.bubbleParams = new FrameLayout.LayoutParams(bubbleWidth, bubbleHeight);
                            mapsLayout.addView(stationInfoWindow, stationInfoWindow.bubbleParams);

                            stationInfoWindow.setVisibility(View.GONE);

                            TileCache tileCache = AndroidUtil.createTileCache(context, "mapcache", mapView.getModel().displayModel.getTileSize(), 1f, mapView.getModel().frameBufferModel.getOverdrawFactor());
                            MapFile mapDataStore = new MapFile(mapFile);

                            // MapTapLayer gets this fragment as well as the map data; it renders
                            // with the OSMARENDER theme.
                            offlineLayer = new MapTapLayer(this, tileCache, mapDataStore, mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
                            offlineLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);

                            mapView.getLayerManager().getLayers().add(offlineLayer);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // With no usable file, mapView stays null and an "offline-show" event
                        // opens the download instead.
                        EventBus.getDefault().post(new LabelHolder("offline-show"));
                    }
                }
                infoWindowFragment.getView().setVisibility(View.GONE);
                if (mapView != null) {
                    mapView.setVisibility(View.VISIBLE);
                }
            } else {
                // need to disable
                infoWindowFragment.getView().setVisibility(View.VISIBLE);
                if (mapView != null) {
                    mapView.setVisibility(View.GONE);
                }
            }
            // The bubble belongs to the offline map and is hidden on every switch.
            if (stationInfoWindow != null) {
                stationInfoWindow.setVisibility(View.GONE);
            }
            // Markers are redrawn 700 ms later. The redraw is skipped if getActivity() has become null by
            // then.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                redrawStations();
                            }
                        });
                    }
                }
            }, 700);
        }
        return offlineMode;
    }

    /**
     * Resets all three buttons to their inactive background and white text, highlights the one for
     * mapTypeIndex, sets offlineMode and then calls toggleOfflineMap. Any exception is printed and
     * the rest of the change dropped.
     */
    public final void updateMapTypeButtons() {
        try {
            // Indexes from 3 up fall back to 0, the normal map.
            if (mapTypeIndex >= 3) mapTypeIndex = 0;
            mapButton.setBackgroundResource(R.drawable.button_semi_left);
            satelliteButton.setBackgroundResource(R.drawable.button_semi_middle);
            offlineButton.setBackgroundResource(R.drawable.button_semi_right);

            mapButton.setTextColor(Color.parseColor("#ffffff"));
            satelliteButton.setTextColor(Color.parseColor("#ffffff"));
            offlineButton.setTextColor(Color.parseColor("#ffffff"));
            switch (mapTypeIndex) {
                case 0: {
                    // Before the map callback has run, googleMapRef is null and setMapType(...) is skipped;
                    // a later call applies it.
                    if (googleMapRef != null) {
                        googleMapRef.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    offlineMode = false;
                    mapButton.setBackgroundResource(R.drawable.button_semi_left_active);
                }
                break;
                // Hybrid is satellite imagery with labels.
                case 1: {
                    if (googleMapRef != null) {
                        googleMapRef.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                    offlineMode = false;
                    satelliteButton.setBackgroundResource(R.drawable.button_semi_middle_active);
                }
                break;
                // Offline keeps the Google map type as it was; only offlineMode changes.
                case 2: {
                    offlineMode = true;
                    offlineButton.setBackgroundResource(R.drawable.button_semi_right_active);
                }
                break;
            }
            // offline check!
            toggleOfflineMap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // EventBus delivers to this fragment only while it is started; register needs the
        // @Subscribe method below.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Messages posted while stopped are not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // the GPS updates that requestLocation asked for end with the fragment
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    @Override
    public final boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        CameraPosition position = googleMapRef.getCameraPosition();
        int zoom = (int) position.zoom;
        CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude + 90 / Math.pow(2, zoom), marker.getPosition().longitude), zoom);
        googleMapRef.animateCamera(camera);
        selectStation(marker, false);
        ((InfoFragment) infoWindow.getWindowFragment()).fromButton.setText(R.string.from);
        ((InfoFragment) infoWindow.getWindowFragment()).toButton.setText(R.string.to);

        ((InfoFragment) infoWindow.getWindowFragment()).fromButton.setOnClickListener(fromClickListener);
        ((InfoFragment) infoWindow.getWindowFragment()).toButton.setOnClickListener(toClickListener);
        // The tap is handled here: the default centring and info window would undo the above.
        return true;
    }

    /**
     * The four window callbacks are required by WindowShowListener and do nothing.
     */
    @Override
    public final void onWindowShowStarted(InfoWindow window) {

    }

    @Override
    public final void onWindowShown(InfoWindow window) {

    }

    @Override
    public final void onWindowHideStarted(InfoWindow window) {

    }

    @Override
    public final void onWindowHidden(InfoWindow window) {

    }

    @Override
    public final synchronized void onChange() {
        // latLong stays null until selectMapStation first sets it, so nothing moves before a
        // station is picked.
        if (stationInfoWindow.latLong != null) {
            Point screenPosition = mapView.getMapViewProjection().toPixels(stationInfoWindow.latLong);
            int w = stationInfoWindow.outerLayout.getWidth();
            int h = stationInfoWindow.outerLayout.getHeight();
            stationInfoWindow.bubbleParams.setMargins((int) screenPosition.x - w / 2, (int) screenPosition.y - h, 0, 0);
            stationInfoWindow.setLayoutParams(stationInfoWindow.bubbleParams);
        }
    }

    /**
     * From button: stores the selected station as origin, posts "setFrom.<id>" so onMessageEvent
     * reselects it without buttons, then tries the route search.
     */
    public View.OnClickListener fromClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppState.fromStationId = selectedStationId;
            EventBus.getDefault().post(new LabelHolder("setFrom." + AppState.fromStationId));
            startRouteSearch();
        }
    };
    /**
     * To button: the same steps for the destination, with "setTo.<id>".
     */
    public View.OnClickListener toClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppState.toStationId = selectedStationId;
            EventBus.getDefault().post(new LabelHolder("setTo." + AppState.toStationId));
            startRouteSearch();
        }
    };

    /**
     * True after redrawStations has fitted the camera once; it blocks later fits until
     * toggleOfflineMap creates a new offline view.
     */
    public boolean routeDrawn = false;

    /**
     * With both ids set, builds a ContentRepository for them and calls buildRoutes. Otherwise, if
     * a route was selected, it posts "resetRoute", clears the selection and redraws. Either way it
     * posts "routeComplited", whose handler branches on AppState.selectedIndex: below 0 it folds
     * the route panel away, otherwise it shows the share and cancel buttons. Example: origin "12"
     * with empty destination and selectedIndex 2 resets to -1, and the route panel collapses.
     */
    public final void startRouteSearch() {
        // start the algorithm
        if (AppState.fromStationId.length() > 0 && AppState.toStationId.length() > 0) {
            ContentRepository finder = new ContentRepository(getContext(), AppState.fromStationId, AppState.toStationId);
            finder.buildRoutes();
        } else {
            if (AppState.selectedIndex >= 0) {
                EventBus.getDefault().post(new LabelHolder("resetRoute"));

                AppState.selectedIndex = -1;
                redrawStations();
            }
        }
        EventBus.getDefault().post(new LabelHolder("routeComplited"));
    }

    /**
     * Fills the bottom panel for one station from AppState.metroData and shows it COLLAPSED. A
     * missing key anywhere throws a JSONException that is printed, and the panel state then stays
     * as it was with only some fields updated.
     */
    public final void showStation(String id) {
        try {
            // Set first, so the panel map callback and the buttons see the station even if filling
            // fails later.
            activeStationId = id;

            JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(id);

            stationNameView.setText(stationHelper.getCleanName(station, "station_name"));

            // loading line icon and coloring it
            stationHelper.applyLineBadge(station.getString("line_id"), lineMarkView);

            JSONObject line = AppState.metroData.getJSONObject("metro").getJSONObject("lines").getJSONObject(station.getString("line_id"));

            lineNameView.setText(stationHelper.getCleanName(line, "line_name"));
            stationHelper.loadLanguage();
            if (station.getString("station_name_en").length() > 0) {
                // The English name follows " / ": "/|" becomes "/" before any other "|" becomes a
                // space, so "A/|B" gives "A/B" and "A|B" gives "A B"; the other order would leave
                // "A/ B".
                String englishName = station.getString("station_name_en").replace("/|", "/").replace("|", " ");

                stationNameView.setText(stationNameView.getText() + " / " + englishName);
            }

            // A station whose "d" is 1 shows its localized "d_msg" text; any other value hides the
            // message row.
            if (station.getInt("d") == 1) {
                messageView.setText(stationHelper.getLocalizedName(station, "d_msg"));
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }

            // Icons indexed by a line's line_icon value, in the same order as the active list of
            // redrawStations; used for the transfer rows below.
            ArrayList<Drawable> icons = new ArrayList<Drawable>();
            Drawable metroIcon = getResources().getDrawable(R.drawable.metro_icon);
            icons.add(metroIcon);
            Drawable boatIcon = getResources().getDrawable(R.drawable.icon_boat);
            icons.add(boatIcon);
            Drawable tramIcon = getResources().getDrawable(R.drawable.icon_tram);
            icons.add(tramIcon);
            Drawable busIcon = getResources().getDrawable(R.drawable.icon_bus);
            icons.add(busIcon);
            Drawable trollIcon = getResources().getDrawable(R.drawable.icon_troll);
            icons.add(trollIcon);
            Drawable monoIcon = getResources().getDrawable(R.drawable.icon_mono);
            icons.add(monoIcon);
            Drawable trainIcon = getResources().getDrawable(R.drawable.icon_train);
            icons.add(trainIcon);

            try {
                // Hours come from the station's "wo" and "wc", or the line's "line_wo" and
                // "line_wc" when empty, each as "H:M". Example: "5:30" and "0:45" pass 5, 30, 0
                // and 45 to the open_hours format. A missing key or a value that is not two
                // numbers hides the row.
                String openHoursFrom = station.getString("wo");
                String openHoursTo = station.getString("wc");
                if (openHoursFrom.length() == 0) openHoursFrom = line.getString("line_wo");
                if (openHoursTo.length() == 0) openHoursTo = line.getString("line_wc");

                if (openHoursFrom.length() > 0 && openHoursTo.length() > 0) {
                    String[] openH = openHoursFrom.split(":");
                    String[] closeH = openHoursTo.split(":");

                    openHoursView.setText(String.format(getString(R.string.open_hours), Integer.parseInt(openH[0]), Integer.parseInt(openH[1]), Integer.parseInt(closeH[0]), Integer.parseInt(closeH[1])));
                    openHoursView.setVisibility(View.VISIBLE);
                } else {
                    openHoursView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                openHoursView.setVisibility(View.GONE);
            }

            // Each id in "cross" gets a row with its line name, badge, station name (plus the
            // English name as above) and the line's icon, clamped to DEFAULT_ICON_INDEX. The list
            // is emptied first so rows do not pile up across stations.
            if (station.has("cross")) {
                transfersListLayout.removeAllViews();
                transfersLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < station.getJSONArray("cross").length(); i++) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View row = inflater.inflate(R.layout.cross_station, null);

                    TextView stationName = (TextView) row.findViewById(R.id.transferStationName);
                    TextView lineMark = (TextView) row.findViewById(R.id.transferLineMark);
                    TextView lineName = (TextView) row.findViewById(R.id.transferLineName);
                    ImageView transferIcon = (ImageView) row.findViewById(R.id.transferIcon);

                    JSONObject stationObj = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(station.getJSONArray("cross").getString(i));
                    JSONObject lineObj = AppState.metroData.getJSONObject("metro").getJSONObject("lines").getJSONObject(stationObj.getString("line_id"));

                    lineName.setText(stationHelper.getCleanName(lineObj, "line_name"));

                    stationHelper.applyLineBadge(stationObj.getString("line_id"), lineMark);
                    stationName.setText(stationHelper.getCleanName(stationObj, "station_name"));
                    stationHelper.loadLanguage();

                    if (stationObj.getString("station_name_en").length() > 0) {
                        String englishName = stationObj.getString("station_name_en").replace("/|", "/").replace("|", " ");

                        stationName.setText(stationName.getText() + " / " + englishName);
                    }

                    if (lineObj.has("line_icon")) {
                        int iconIndex = lineObj.getInt("line_icon");
                        iconIndex = (iconIndex >= icons.size()) ? DEFAULT_ICON_INDEX : iconIndex;
                        transferIcon.setImageDrawable(icons.get(iconIndex));
                    }

                    transfersListLayout.addView(row);
                }
            } else {
                transfersLayout.setVisibility(View.GONE);
            }

            double stationLat = station.getDouble("lat");
            double stationLng = station.getDouble("lon");

            // The panel map moves only once ready; before that, its ready callback calls
            // showStation again.
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stationLat, stationLng), 17));
            }

            // Distance in metres stays 0 when the station has a zero latitude or longitude or no
            // location is known, and a 0 hides the row.
            double distance = 0.0d;
            if (stationLat != 0 && stationLng != 0 && AppState.userLocation != null) {
                Location location = new Location("");
                location.setLatitude(stationLat);
                location.setLongitude(stationLng);

                distance = location.distanceTo(AppState.userLocation);
            }

            if (distance > 0.0d) {
                distanceView.setText(stationHelper.formatDistance(distance));
                distanceLayout.setVisibility(View.VISIBLE);
            } else {
                distanceLayout.setVisibility(View.GONE);
            }

            // The plan button opens SchemeActivity with the station_id as "id"; it shows only when
            // "scheme" is present and equal to 1.
            if (station.has("scheme") && station.getInt("scheme") == 1) {
                schemeButton.setVisibility(View.VISIBLE);

                schemeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SchemeActivity.class);
                        try {
                            intent.putExtra("id", station.getString("station_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                schemeButton.setVisibility(View.GONE);
            }
            // Showing COLLAPSED means the panel listener builds the offline preview only once the
            // user expands it.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelHolder msg) {
        // Splits on a literal dot: "setFrom.12" gives "setFrom" and "12"; the plain texts below
        // have one part and match no prefix.
        String[] param = msg.text.split("\\.");
        // Both page adapters of the route panel are told to reload.
        if (msg.text.equals("datachanged")) {
            slideDownView.bigPagerAdapter.notifyDataSetChanged();
            slideDownView.pagerAdapter.notifyDataSetChanged();
        }
        // A finished search with a selected route hides any info window and the panel, redraws 500
        // ms later on the UI thread, closes the route panel and shows the share and cancel
        // buttons.
        if (msg.text.equals("routeComplited")) {
            if (AppState.selectedIndex < 0) {
                // cancel the route
                slideDownView.collapse();
                shareButton.setVisibility(View.GONE);
                cancelRouteButton.setVisibility(View.GONE);
                // markers back to all-active, and the route part below is skipped
                redrawStations();
                return;
            }

            // No info window exists before the first marker selection.
            if (infoWindow != null) {
                infoWindowManager.hide(infoWindow, false);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                activeStationId = null;
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                redrawStations();
                            }
                        });
                    }
                }
            }, 500);

            slideDownView.close();
            shareButton.setVisibility(View.VISIBLE);
            cancelRouteButton.setVisibility(View.VISIBLE);
            return;
        }

        // Same path as pressing the offline button.
        if (msg.text.equals("showMapOffline")) {
            offlineButton.performClick();
        }
        // Posted by toggleOfflineMap when offline.map is missing or empty; opens the download
        // screen.
        if (msg.text.equals("offline-show")) {
            startActivity(new Intent(context, DownloadActivity.class));
        }

        // ClearRouteListener posts this after setting selectedIndex to -1, so the redraw shows
        // every station active again; "softCancelRoute" only redraws with the current selection.
        if (msg.text.equals("cancelRoute")) {
            redrawStations();
        }
        if (msg.text.equals("softCancelRoute")) {
            redrawStations();
        }
        // Posted by ClearRouteListener and startRouteSearch before they clear the selection.
        if (msg.text.equals("resetRoute")) {
            slideDownView.resetPages();
        }
        if (msg.text.equals("closeHandle")) {
            slideDownView.expand();
        }
        // Hides the bottom panel and forgets the active station, as a map tap does.
        if (msg.text.equals("slidedown")) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            activeStationId = null;
        }

        // Starts location tracking or asks for permission. If an earlier denial set
        // locationRequested, an info dialog with "finish" set to true is shown once and the flag
        // cleared.
        if (msg.text.equals("location")) {
            requestLocation();

            if (locationRequested) {
                Bundle arguments = new Bundle();
                arguments.putBoolean("finish", true);
                LocationPermissionHelper.LocationInfoDialog newFragment = new LocationPermissionHelper.LocationInfoDialog();
                newFragment.setArguments(arguments);
                newFragment.show(getChildFragmentManager(), "dialog");
                locationRequested = false;
            }
        }
        // Shows route page N and recolours the markers; the camera stays put, since routeDrawn
        // stays true once a fit has run.
        if (param[0].equals("routePage")) {
            int page = Integer.parseInt(param[1]);
            slideDownView.setPage(page);
            redrawStations();
        }
        // Opens a station by id after a delay: 2500 ms, or 500 ms once a redraw has failed and set
        // routeError; "0" means no station. A missing value part is swallowed by the catch.
        if (param[0].equals("openonmap")) {
            try {
                if (param[1].equals("0")) {
                    return;
                }
                String id = param[1];
                Handler handler = new Handler();
                handler.postDelayed(new StationOpenTask(MetroMapFragment.this, id), (!routeError) ? 2500 : 500);
            }catch (Exception ignored){
            }
        }
        // Shows the new origin: fills the panel, opens its Google marker and its offline marker,
        // and hides the from and to buttons in both. Any exception, such as a station without a
        // marker or no offline bubble, ends the branch silently and skips the steps after it.
        if (param[0].equals("setFrom")) {
            try {
                if (param[1].equals("0")) {
                    return;
                }
                JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(param[1]);
                showStation(station.getString("station_id"));

                com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) stationMarkers.get(param[1]);
                selectStation(marker, false);
                ((InfoFragment) infoWindow.getWindowFragment()).hideButtons();

                MapMarker mapMarker = stationLayers.get(param[1]);
                selectMapStation(mapMarker);
                stationInfoWindow.hideButtons();
            }catch (Exception ignored){
            }
        }
        // Same steps for the destination.
        if (param[0].equals("setTo")) {
            try {
                if (param[1].equals("0")) {
                    return;
                }
                JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(param[1]);
                showStation(station.getString("station_id"));

                com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) stationMarkers.get(param[1]);
                selectStation(marker, false);
                ((InfoFragment) infoWindow.getWindowFragment()).hideButtons();

                MapMarker mapMarker = stationLayers.get(param[1]);
                selectMapStation(mapMarker);
                stationInfoWindow.hideButtons();
            }catch (Exception ignored){
            }
        }

        // Value 1 starts location updates; any other value marks the request as refused, so the
        // next "location" message shows the dialog.
        if (param[0].equals("locationPermission")) {
            if (param[1].equals("1")) {
                requestLocation();
            } else {
                locationRequested = true;
            }
        }
    }

    /**
     * Without fine location permission it asks once through LocationPermissionHelper. With
     * permission it requests GPS updates to this listener, at most every 60 s and after 300 m of
     * movement, and feeds the passive provider's last fix to onLocationChanged straight away.
     */
    public final void requestLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (permissionRequested) {
                return;
            }
            permissionRequested = true;
            LocationPermissionHelper.checkLocationPermission(getActivity());
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 300, this);
            // getLastKnownLocation may return null, which clears AppState.userLocation.
            onLocationChanged(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
        }
    }

    /**
     * Maps station_id to offline marker layer, filled only while offline is active; each offline
     * redraw removes these layers from mapView before clearing the map.
     */
    public HashMap<String, MapMarker> stationLayers = new HashMap<>();
    /**
     * Set when redrawStations throws; once set, "openonmap" waits 500 ms instead of 2500 ms.
     */
    public boolean routeError = false;
    /**
     * animating is set while the route fit runs; ScrollCallback clears it and sets
     * animationFinished.
     */
    public boolean animating = false;
    public boolean animationFinished = false;

    /**
     * Camera callback of the route fit in redrawStations. After the animation a selected route is
     * scrolled up by twice offset, which moves it below the route panel at the top.
     */
    public static final class ScrollCallback implements GoogleMap.CancelableCallback {
        public final MetroMapFragment fragment;
        public final int offset;

        public ScrollCallback(MetroMapFragment fragment, int offset) {
            this.fragment = fragment;
            this.offset = offset;
        }

        @Override
        public void onFinish() {
            // The selection is read when the animation ends, not when it began.
            if (AppState.selectedIndex >= 0) {
                // Example: a padding of 35 dp at density 3 is 105 px, so the camera scrolls by
                // -210 px vertically after the fit.
                fragment.googleMapRef.moveCamera(CameraUpdateFactory.scrollBy(0.0F, -offset * 2));
            }
            // Finishing shares the flag reset with cancelling.
            onCancel();
        }

        @Override
        public void onCancel() {
            fragment.animating = false;
            fragment.animationFinished = true;
        }
    }

    /**
     * Rebuilds every station marker on the online map and, when offline is active, on the offline
     * map. On the first run that gets this far, and the first after the offline map is created, it
     * also fits the view to the route.
     */
    public final void redrawStations() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLngBounds.Builder fullBuilder = new LatLngBounds.Builder();
            // One notch mask is tinted per station; mutate gives it its own state, so the tint
            // does not reach other drawables loaded from the same resource, and each tint is baked
            // into that station's bitmap before the next one.
            Drawable notchMask = getResources().getDrawable(R.drawable.metro_notch);

            Drawable closedIcon = getResources().getDrawable(R.drawable.metro_icon_closed);

            // Active and inactive icon lists share indexes, so one clamped line_icon picks from
            // either.
            ArrayList<Drawable> icons = new ArrayList<>();
            icons.add(getResources().getDrawable(R.drawable.metro_icon));
            icons.add(getResources().getDrawable(R.drawable.icon_boat));
            icons.add(getResources().getDrawable(R.drawable.icon_tram));
            icons.add(getResources().getDrawable(R.drawable.icon_bus));
            icons.add(getResources().getDrawable(R.drawable.icon_troll));
            icons.add(getResources().getDrawable(R.drawable.icon_mono));
            icons.add(getResources().getDrawable(R.drawable.icon_train));

            ArrayList<Drawable> inactiveIcons = new ArrayList<>();
            inactiveIcons.add(getResources().getDrawable(R.drawable.metro_na));
            inactiveIcons.add(getResources().getDrawable(R.drawable.icon_boat_na));
            inactiveIcons.add(getResources().getDrawable(R.drawable.icon_tram_na));
            inactiveIcons.add(getResources().getDrawable(R.drawable.icon_bus_na));
            inactiveIcons.add(getResources().getDrawable(R.drawable.icon_troll_na));
            inactiveIcons.add(getResources().getDrawable(R.drawable.icon_mono_na));
            inactiveIcons.add(getResources().getDrawable(R.drawable.icon_train_na));

            // All Google markers go first; offline layers are removed only while offline is
            // active, otherwise stationLayers keeps its last entries.
            googleMapRef.clear();
            stationMarkers.clear();
            if (offlineActive) {
                for (String key : stationLayers.keySet()) {
                    MapMarker station = stationLayers.get(key);
                    mapView.getLayerManager().getLayers().remove(station);
                }
                stationLayers.clear();
            }

            LinkedList<Layer> actives = new LinkedList<Layer>();
            LinkedList<Layer> inactives = new LinkedList<Layer>();

            // Walks each line of "jlines" and its "stations" array; entries with an empty
            // station_name are skipped.
            for (int i = 0; i < AppState.metroData.getJSONArray("jlines").length(); i++) {
                JSONObject jLine = AppState.metroData.getJSONArray("jlines").getJSONObject(i);
                for (int j = 0; j < jLine.getJSONArray("stations").length(); j++) {
                    JSONObject station = jLine.getJSONArray("stations").getJSONObject(j);
                    if (station.getString("station_name").length() > 0) {
                        // routes selected or not
                        boolean active = true;
                        // With a route selected, a station is active only if the selected item's
                        // routeSet holds its id; without one, every station is active.
                        if (AppState.selectedIndex >= 0) {
                            active = AppState.items.get(AppState.selectedIndex).routeSet.contains(station.getString("station_id"));
                        }

                        double stationLat = station.getDouble("lat");
                        double stationLng = station.getDouble("lon");
                        int lineIcon = jLine.getInt("line_icon");
                        int stationClosed = station.getInt("d");
                        lineIcon = (lineIcon >= icons.size()) ? DEFAULT_ICON_INDEX : lineIcon;

                        Drawable icon = (active) ? icons.get(lineIcon) : inactiveIcons.get(lineIcon);

                        // Stations whose "d" is 1 get the closed icon only while active; off the
                        // route they keep the faded line icon.
                        if ((stationClosed == 1 && active)) icon = closedIcon;

                        // line_color is hex without the "#", for example "ff0000".
                        int intColor = Color.parseColor("#" + jLine.getString("line_color"));
                        float red = (float) Color.red(intColor) / 255;
                        float green = (float) Color.green(intColor) / 255;
                        float blue = (float) Color.blue(intColor) / 255;

                        if (!active) {
                            // blend 80% toward white for stations off the route
                            red = (1F - red) * 0.8F + red;
                            green = (1F - green) * 0.8F + green;
                            blue = (1F - blue) * 0.8F + blue;
                        }
                        // Example: a line of red 255, 0, 0 off the route blends to 255, 204, 204,
                        // since 0.8 times 255 is 204.
                        int color = Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255));

                        // SRC_IN keeps the mask's shape, filled with the line colour.
                        notchMask.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        // Icon first, notch on top, in a bitmap the size of the icon.
                        Bitmap mergedBitmap = createCombinedBitmap(icon, notchMask);

                        // A zero latitude or longitude puts the station on neither map and outside
                        // both bounds.
                        if (stationLat != 0 && stationLng != 0) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(stationLat, stationLng));
                            markerOptions.title(stationHelper.getCleanName(station, "station_name"));
                            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(mergedBitmap);
                            markerOptions.icon(markerIcon);
                            // The snippet carries the station_id that selectStation reads back;
                            // route stations sit above the others with z-index 10 against 1.
                            markerOptions.snippet(station.getString("station_id"));
                            markerOptions.zIndex(active ? 10.0f : 1.0f);
                            com.google.android.gms.maps.model.Marker mapMarker = googleMapRef.addMarker(markerOptions);
                            stationMarkers.put(station.getString("station_id"), mapMarker);

                            if (active) {
                                builder.include(new LatLng(stationLat, stationLng));
                            }
                            fullBuilder.include(new LatLng(stationLat, stationLng));

                            // mapsforge part
                            if (offlineActive) {
                                Resources res = getResources();
                                org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(res, mergedBitmap));

                                // An offline marker tapped within its bitmap opens the bubble for
                                // itself and consumes the tap.
                                MapMarker marker = new MapMarker(new LatLong(stationLat, stationLng), bitmap, -bitmap.getHeight() / 2) {
                                    @Override
                                    public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                                        if (contains(viewPosition, tapPoint)) {
                                            selectMapStation(this);
                                            return true;
                                        }
                                        return false;
                                    }
                                };

                                marker.id = station.getString("station_id");

                                // Inactive layers are added before active ones, so route stations
                                // draw on top.
                                if (active) {
                                    actives.add(marker);
                                } else {
                                    inactives.add(marker);
                                }

                                stationLayers.put(marker.id, marker);
                            }
                        }
                    }
                }
            }

            if (offlineActive) {
                mapView.getLayerManager().getLayers().addAll(inactives);
                mapView.getLayerManager().getLayers().addAll(actives);
            }

            // Everything below runs once per routeDrawn reset; later redraws only recolour.
            if (routeDrawn) return;
            routeDrawn = true;

            // LatLngBounds.Builder.build throws IllegalStateException when nothing was included,
            // for example a route with no placed station; the catch then sets routeError, and
            // since routeDrawn is already true, no later redraw retries the fit.
            LatLngBounds bounds = builder.build();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, getResources().getDisplayMetrics());
            LatLngBounds limitBounds = fullBuilder.build();

            if (offlineActive) {
                // The offline map is centred on the route box at the zoom that fits the view, and
                // panning is limited to the box of all stations.
                BoundingBox boundingBox = new BoundingBox(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                Dimension dimension = mapView.getModel().mapViewDimension.getDimension();

                byte zoomLevel = LatLongUtils.zoomForBounds(dimension, boundingBox, mapView.getModel().displayModel.getTileSize());
                mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(boundingBox.getCenterPoint(), zoomLevel));

                BoundingBox limitBox = new BoundingBox(limitBounds.southwest.latitude, limitBounds.southwest.longitude, limitBounds.northeast.latitude, limitBounds.northeast.longitude);

                mapView.getModel().mapViewPosition.setMapLimit(limitBox);
            }

            // Fit area: the root view's width and its height less four paddings, with one padding
            // inset. Example: 35 dp at density 2 is 70 px, so a 1800 px tall root gives 1520 px.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, rootView.getWidth(), rootView.getHeight() - (padding * 4), padding);

            // ScrollCallback then moves a selected route below the route panel.
            GoogleMap.CancelableCallback cameraCallback = new ScrollCallback(this, padding);
            // animating stays true until ScrollCallback finishes or is cancelled.
            animating = true;
            googleMapRef.animateCamera(cameraUpdate, cameraCallback);

        } catch (Exception e) {
            e.printStackTrace();
            routeError = true;
        }
    }

    /**
     * Draws base then overlay from the top-left into a new ARGB_8888 bitmap sized to the base; an
     * overlay larger than the base is clipped. Bitmap.createBitmap throws for a base with no
     * positive intrinsic size.
     */
    public final Bitmap createCombinedBitmap(Drawable baseDrawable, Drawable overlayDrawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(baseDrawable.getIntrinsicWidth(), baseDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        baseDrawable.setBounds(0, 0, baseDrawable.getIntrinsicWidth(), baseDrawable.getIntrinsicHeight());
        baseDrawable.draw(canvas);
        overlayDrawable.setBounds(0, 0, overlayDrawable.getIntrinsicWidth(), overlayDrawable.getIntrinsicHeight());
        overlayDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * With a route selected, saves it once as a favourite, then opens MainFav through the activity
     * with request code 111, with or without a route.
     */
    public View.OnClickListener favClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppState.selectedIndex >= 0) {
                // Favourites load lazily from the "favs" preference, "{}" when absent; unparsable
                // JSON falls back to an empty object.
                if (AppState.favorites == null) {
                    try {
                        AppState.favorites = new JSONObject(AppState.prefs.getString("favs", "{}"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (AppState.favorites == null) {
                        AppState.favorites = new JSONObject();
                    }
                }
                // The key is from-to-index, for example "12-34-0" for route 0 between stations 12
                // and 34; an existing key is left untouched.
                String key = String.format("%s-%s-%d", AppState.fromStationId, AppState.toStationId, AppState.selectedIndex);

                if (!AppState.favorites.has(key)) {
                    try {
                        // Reparsing the string gives a separate object, so adding the "n" save
                        // time in milliseconds does not touch the item's own JSON.
                        JSONObject favorite = new JSONObject(AppState.items.get(AppState.selectedIndex).toJson().toString());
                        favorite.put("n", System.currentTimeMillis());

                        AppState.favorites.put(key, favorite);

                        AppState.prefsEditor.putString("favs", AppState.favorites.toString());
                        // commit writes synchronously, before MainFav opens.
                        AppState.prefsEditor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Intent intent = new Intent(getContext(), MainFav.class);
            getActivity().startActivityForResult(intent, 111);
        }
    };

    /**
     * Opens the Google info window for a marker and the bottom panel for its station, hiding any
     * earlier window and the panel first. A "d" of 1 hides the buttons and puts the localized
     * "d_msg" as subtitle over the English name; otherwise the buttons show.
     */
    public final void selectStation(com.google.android.gms.maps.model.Marker marker, boolean showIt) {
        try {
            if (infoWindow != null) {
                infoWindowManager.hide(infoWindow, false);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                activeStationId = null;
            }

            // Window anchored at offset 0, 0 from the marker, holding a new InfoFragment each
            // time.
            InfoWindow.MarkerSpecification infoWindowOptions = new InfoWindow.MarkerSpecification(0, 0);
            infoWindow = new InfoWindow(marker, infoWindowOptions, new InfoFragment());

            infoWindowManager.show(infoWindow);
            // The station id comes from the snippet set in redrawStations.
            selectedStationId = marker.getSnippet();
            JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(selectedStationId);

            stationHelper.loadLanguage();

            if (station.getString("station_name_en").length() > 0) {
                String englishName = station.getString("station_name_en").replace("/|", "/").replace("|", " ");
                ((InfoFragment) infoWindow.getWindowFragment()).setSubtitle(englishName);
            } else {
                ((InfoFragment) infoWindow.getWindowFragment()).setSubtitle(null);
            }

            ((InfoFragment) infoWindow.getWindowFragment()).setInfo(stationHelper.getCleanName(station, "station_name"));

            if (station.getInt("d") == 1) {
                ((InfoFragment) infoWindow.getWindowFragment()).hideButtons();
                ((InfoFragment) infoWindow.getWindowFragment()).setSubtitle(stationHelper.getLocalizedName(station, "d_msg"));
            } else {
                ((InfoFragment) infoWindow.getWindowFragment()).buttonsLayout.setVisibility(View.VISIBLE);
            }

            // showStation sets activeStationId again after the reset above and reopens the panel
            // collapsed.
            showStation(station.getString("station_id"));
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline counterpart of selectStation, for a bubble over mapView; returns at once when the
     * bubble has not been created. Labels and route listeners are set again on every call.
     */
    public final void selectMapStation(MapMarker marker) {
        if (stationInfoWindow == null) return;
        try {
            stationInfoWindow.fromButton.setText(R.string.from);
            stationInfoWindow.toButton.setText(R.string.to);

            stationInfoWindow.fromButton.setOnClickListener(fromClickListener);
            stationInfoWindow.toButton.setOnClickListener(toClickListener);

            selectedStationId = marker.id;
            JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(selectedStationId);

            stationHelper.loadLanguage();

            if (station.getString("station_name_en").length() > 0) {
                String englishName = station.getString("station_name_en").replace("/|", "/").replace("|", " ");
                stationInfoWindow.setSubtitle(englishName);
            } else {
                stationInfoWindow.setSubtitle(null);
            }

            stationInfoWindow.setTitle(stationHelper.getCleanName(station, "station_name"));

            double distance = 0.0d;
            double stationLat = station.getDouble("lat");
            double stationLng = station.getDouble("lon");
            // Animates the offline map to centre the station.
            mapView.getModel().mapViewPosition.animateTo(new LatLong(stationLat, stationLng));

            if (stationLat != 0 && stationLng != 0 && AppState.userLocation != null) {
                Location location = new Location("");
                location.setLatitude(stationLat);
                location.setLongitude(stationLng);

                distance = location.distanceTo(AppState.userLocation);
            }

            // A "d" of 1 hides the buttons and shows "d_msg" in place of the English name.
            if (station.getInt("d") == 1) {
                stationInfoWindow.hideButtons();
                stationInfoWindow.setSubtitle(stationHelper.getLocalizedName(station, "d_msg"));
            } else {
                stationInfoWindow.showButtons();
            }


            // Places the bubble as onChange does, using its last laid-out size; before its first
            // layout that size is 0, so its top-left sits on the station until onChange repeats
            // the placement.
            stationInfoWindow.latLong = new LatLong(stationLat, stationLng);
            Point screenPosition = mapView.getMapViewProjection().toPixels(stationInfoWindow.latLong);
            int w = stationInfoWindow.outerLayout.getWidth();
            int h = stationInfoWindow.outerLayout.getHeight();
            stationInfoWindow.bubbleParams.setMargins((int) screenPosition.x - w / 2, (int) screenPosition.y - h, 0, 0);
            stationInfoWindow.setLayoutParams(stationInfoWindow.bubbleParams);
            stationInfoWindow.animateIn();

            showStation(station.getString("station_id"));
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                boolean permissionApproved = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                        permissionApproved = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        break;
                    }
                }
                if (permissionApproved) {
                    requestLocation();
                } else {
                    locationRequested = true;
                    // Request for permission denied
                }
            }
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Stores the fix, null included, for distances and the location button; the offline
        // overlay and view follow only a non-null fix, and only when both exist.
        AppState.userLocation = location;

        if (currentLocationMarker != null && location != null) {
            currentLocationMarker.setPosition(location.getLatitude(), location.getLongitude(), location.getAccuracy());

            if (mapView != null) {
                mapView.setCenter(new LatLong(location.getLatitude(), location.getLongitude()));
            }
        }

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

}
