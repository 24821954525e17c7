/*
 * Runs the metro scheme screen. It shows a zoomable TileView of the scheme with tap zones per
 * station, pulsing start and end markers, and a sliding bottom panel with station details plus a
 * Google or offline map. Station data is read from the shared AppState.metroData JSON. Route state
 * lives in AppState.fromStationId, toStationId and selectedIndex, which the click listeners,
 * refreshRoute and the label handler all read and write. Hotspot taps, buttons and text labels
 * received on the default EventBus lead into showStation, the setFrom and setTo handlers, and
 * refreshRoute, which builds routes and then hands routeComplited on so the buttons and zoom
 * follow. Views are wired in onActivityCreated, and the fragment subscribes to labels only between
 * onStart and onStop.
 */
package com.dordafen.metro;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.qozix.tileview.TileView;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.widgets.ZoomPanLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

@SuppressWarnings({"deprecation", "FieldCanBeLocal", "MismatchedReadAndWriteOfArray", "ConstantConditions"})
public class MetroFragment extends Fragment {


    // Shared AppState instance, used here only for text work: clean and localized names, line
    // badges, distance formatting, language loading and the network check that chooses the offline
    // map.
    public AppState formatter = AppState.getInstance();
    public GoogleMap googleMap;
    // A fragment has no context while its fields are initialised, so this holds null until
    // onActivityCreated assigns getContext() and later the tile view's context. The hotspot
    // listener and panel code read it only after that.
    public Context appContext = getContext();
    // Replaced in onActivityCreated by 40 dp in pixels, e.g. 80 at density 2. setFrom and setTo
    // subtract half of it so a marker is centred on its station.
    public int markerSize = 80;
    // Built on the first panel expansion without network, if offline.map exists and is non-empty,
    // and then reused. It stays null otherwise, which the panel listener checks before hiding it.
    public MapView offlineMapView = null;
    public View rootView;

    public SlidingUpPanelLayout slidingPanel;
    // Id of the station shown in the sliding panel, used as a key of metro.stations. showStation
    // sets it; the close button, touches on the scheme, slidedown and refreshRoute set it back to
    // null. The map-ready callback, the offline map, the maps button and the navigation button
    // read it.
    public String selectedStationId;
    public TextView stationNameView, lineNameView, lineMarkView, messageView, openHoursView;
    public Button schemeButton;
    public LocationManager locationManager;
    public LinearLayout transfersLayout;
    public LinearLayout transfersListLayout;
    public LinearLayout distanceLayout;
    public TextView distanceText;

    // Mapsforge layer added to offlineMapView; it is assigned only when the offline map is built.
    public MetroMapLayer metroMapLayer;
    // Single callout bubble on the scheme. The first hotspot tap, setFrom, setTo or open creates
    // it and wires its from and to buttons once. Its data field holds the station JSON that the
    // from and to listeners read the id from.
    public StationInfoPanel stationInfoPanel = null;

    public TileView tileMapView;


    public static final int DEFAULT_INDEX = 0;

    // Runs when a scheme zone is tapped. It centres the scheme on the station, fills the sliding
    // panel through showStation, and places the callout bubble over the station.
    public final HotSpot.HotSpotTapListener hotspotListener = new HotSpot.HotSpotTapListener() {

        @Override
        public void onHotSpotTap(HotSpot hotSpot, int x, int y) {

            try {

                // The tag is the array built per station in setupHotspots, shared by all of that
                // station's zones.
                int[] arr = (int[]) hotSpot.getTag();

                tileMapView.scrollToAndCenter(arr[0], arr[1]);

                JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                // Station keys are strings, so the numeric id is turned into text, e.g. 42 becomes
                // "42". A missing key throws JSONException, and the catch below leaves the callout
                // unplaced.
                JSONObject station = metroJSON.getJSONObject("stations").getJSONObject("" + arr[2]);
                showStation(station.getString("station_id"));

                if (stationInfoPanel == null) {
                    stationInfoPanel = new StationInfoPanel(appContext);
                    stationInfoPanel.fromButton.setOnClickListener(fromClickListener);
                    stationInfoPanel.toButton.setOnClickListener(toClickListener);
                }

                // Labels are reset on each tap because the same bubble is reused for every
                // station.
                stationInfoPanel.fromButton.setText(R.string.from);
                stationInfoPanel.toButton.setText(R.string.to);
                stationInfoPanel.setTitle(formatter.getCleanName(station, "station_name"));

                formatter.loadLanguage();
                if (station.getString("station_name_en").length() > 0) {
                    String subTitle = station.getString("station_name_en");
                    // "/|" is replaced before the lone "|", so "A/|B|C" becomes "A/B C"; the other
                    // order would give "A/ B C".
                    subTitle = subTitle.replace("/|", "/").replace("|", " ");
                    stationInfoPanel.setSubtitle(subTitle);
                } else {
                    stationInfoPanel.setSubtitle(null);
                }

                // A station whose d equals 1 loses its from and to buttons, and the subtitle set
                // above is overwritten by the localized d_msg text.
                if (station.getInt("d") == 1) {
                    stationInfoPanel.hideButtons();
                    stationInfoPanel.setSubtitle(formatter.getLocalizedName(station, "d_msg"));
                } else {
                    stationInfoPanel.showButtons();
                }

                // Anchors -0.5 and -1 shift the bubble left by half its width and up by its full
                // height, so it sits centred above the station point.
                tileMapView.addCallout(stationInfoPanel, arr[0], arr[1], -0.5f, -1f);
                stationInfoPanel.animateIn();

                // Stored last; fromClickListener and toClickListener read station_id from it.
                stationInfoPanel.data = station;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    // Builds routes only when both the start (fromStationId) and the end (toStationId) are non-empty, and
    // removes the floating panel first. Otherwise it drops any selected route. Either way it
    // announces routeComplited, so the buttons and zoom follow selectedIndex.
    public final void refreshRoute() {

        if (AppState.fromStationId.length() > 0 && AppState.toStationId.length() > 0) {
            ContentRepository finder = new ContentRepository(getContext(), AppState.fromStationId, AppState.toStationId);

            if (stationInfoPanel != null) {
                tileMapView.removeCallout(stationInfoPanel);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                selectedStationId = null;
            }

            finder.buildRoutes();

        } else {
            // A selected index of -1 means no route is chosen, so resetRoute is handed on only
            // when a route was selected.
            if (AppState.selectedIndex >= 0) {
                EnumNames.attachListener("resetRoute", EventBus.getDefault());
                AppState.selectedIndex = -1;
            }
        }

        EnumNames.attachListener("routeComplited", EventBus.getDefault());

    }


    // Sizes the tile view to the scheme canvas, recentres it and rebuilds every hotspot zone from
    // "jlines". It is run from onActivityCreated, onStart and the reloadMap label, so it must tolerate repeated calls.
    public final void setupHotspots() {

        // canvasWidth is an int, so dividing by 1 changes nothing and adding 0f makes it a float,
        // e.g. 2000 becomes 2000.0 before being cast back for setSize.
        float conWidth = AppState.canvasWidth / 1 + 0f;
        float conHeight = AppState.canvasHeight / 1 + 0f;

        tileMapView.setSize((int) conWidth, (int) conHeight);
        tileMapView.requestLayout();

        // Scale may range from 0 up to 8; zoomToRoute caps its own scale at 6, inside this range.
        tileMapView.setScaleLimits(0, 8);

        tileMapView.setScale(tileMapView.getScale());
        // Integer division happens before widening to double, so an odd width such as 1001 centres
        // at 500.0.
        final double scrollX = AppState.canvasWidth / 2;
        final double scrollY = AppState.canvasHeight / 2;
        // Posted to the view's queue so the centring runs after the layout requested above.
        tileMapView.post(new MapCenterRunnable(this, scrollX, scrollY));

        // The overlay reloads its line data before the zones are rebuilt.
        schemeOverlay.loadLines();
        // Old zones are cleared first, so repeated calls replace the zones instead of doubling
        // them.
        tileMapView.getHotSpotManager().clear();

        try {

            Rect area = new Rect();
            // Zones come from the jlines array, where each line holds its stations; the JSON array
            // is looked up again on every pass.
            for (int i = 0; i < AppState.metroData.getJSONArray("jlines").length(); i++) {
                JSONObject line = AppState.metroData.getJSONArray("jlines").getJSONObject(i);
                for (int j = 0; j < line.getJSONArray("stations").length(); j++) {
                    JSONObject station = line.getJSONArray("stations").getJSONObject(j);
                    // A station without a hotspots array gets no tap zone.
                    if (station.has("hotspots")) {
                        JSONArray arr = station.getJSONArray("hotspots");
                        // x, y and station id handed to the hotspot listener
                        int[] p = new int[3];
                        p[0] = station.getInt("x_p");
                        p[1] = station.getInt("y_p");
                        p[2] = station.getInt("station_id");
                        for (int k = 0; k < arr.length(); k++) {
                            String coord = arr.getString(k);
                            // Each entry is parsed in the form Rect.flattenToString writes: four
                            // numbers for left, top, right and bottom, separated by spaces, e.g.
                            // "10 20 110 80".
                            Rect rect = Rect.unflattenFromString(coord);
                            HotSpot zone = new HotSpot();
                            // All zones of one station share the same array, so a tap on any of
                            // them reports the same x, y and id.
                            zone.setTag(p);
                            zone.set(rect);
                            zone.setHotSpotTapListener(hotspotListener);
                            tileMapView.addHotSpot(zone);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called on every setup, so each reload may pick a different banner.
        loadBannerImage();

    }

    // Fills the sliding panel for one station: name with English subtitle, line badge and name,
    // notice, open hours, transfers, distance and scheme button. It then moves the Google map and
    // collapses the panel. A missing key stops it with a logged JSONException, leaving the panel
    // partly updated and not collapsed.
    public final void showStation(String stationId) {
        try {

            JSONObject station;
            int iconIndex;
            View row;
            ImageView transferIcon;
            TextView transferName;
            TextView transferMark;
            TextView transferLineName;

            // Set before any lookup, so it stays set even if the station turns out to be missing.
            selectedStationId = stationId;
            JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
            station = metroJSON.getJSONObject("stations").getJSONObject(stationId);

            stationNameView.setText(formatter.getCleanName(station, "station_name"));

            formatter.applyLineBadge(station.getString("line_id"), lineMarkView);

            final JSONObject line = metroJSON.getJSONObject("lines").getJSONObject(station.getString("line_id"));
            lineNameView.setText(formatter.getCleanName(line, "line_name"));

            formatter.loadLanguage();
            if (station.getString("station_name_en").length() > 0) {
                String subTitle = station.getString("station_name_en");
                subTitle = subTitle.replace("/|", "/").replace("|", " ");
                stationNameView.setText(stationNameView.getText() + " / " + subTitle);
            }

            if (station.getInt("d") == 1) {
                messageView.setText(formatter.getLocalizedName(station, "d_msg"));
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }

            // List order gives each line_icon value its meaning: 0 metro_icon, 1 icon_boat, 2
            // icon_tram, 3 icon_bus, 4 icon_troll, 5 icon_mono, 6 icon_train.
            final ArrayList<Drawable> icons = new ArrayList<>();
            icons.add(getResources().getDrawable(R.drawable.metro_icon));
            icons.add(getResources().getDrawable(R.drawable.icon_boat));
            icons.add(getResources().getDrawable(R.drawable.icon_tram));
            icons.add(getResources().getDrawable(R.drawable.icon_bus));
            icons.add(getResources().getDrawable(R.drawable.icon_troll));
            icons.add(getResources().getDrawable(R.drawable.icon_mono));
            icons.add(getResources().getDrawable(R.drawable.icon_train));

            String woStart, woEnd;
            try {
                // The station's own wo and wc times fall back to the line's line_wo and line_wc
                // when empty. Hours are shown only when both ends are known.
                woStart = station.getString("wo");
                woEnd = station.getString("wc");

                if (woStart.length() == 0) {
                    woStart = line.getString("line_wo");
                }
                if (woEnd.length() == 0) {
                    woEnd = line.getString("line_wc");
                }

                if (woStart.length() > 0 && woEnd.length() > 0) {
                    // Times are split on a colon, so "06:30" and "23:05" pass 6, 30, 23 and 5 as
                    // ints to the open_hours format. A value without a colon or with non-digits
                    // throws, and the catch below hides the row.
                    String[] start = woStart.split(":");
                    String[] end = woEnd.split(":");
                    openHoursView.setText(String.format(getString(R.string.open_hours), Integer.parseInt(start[0]), Integer.parseInt(start[1]),
                            Integer.parseInt(end[0]), Integer.parseInt(end[1])));
                    openHoursView.setVisibility(View.VISIBLE);
                } else {
                    openHoursView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openHoursView.setVisibility(View.GONE);
            }

            if (station.has("cross")) {
                // Cleared first because the same list is refilled for each station shown.
                transfersListLayout.removeAllViews();
                transfersLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < station.getJSONArray("cross").length(); i++) {

                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent; the row is attached by addView at the end of the
                    // loop.
                    row = inflater.inflate(R.layout.cross_station, null);
                    transferName = row.findViewById(R.id.transferStationName);
                    transferMark = row.findViewById(R.id.transferLineMark);
                    transferLineName = row.findViewById(R.id.transferLineName);
                    transferIcon = row.findViewById(R.id.transferIcon);

                    // cross holds the ids of transfer stations, and each one is looked up together
                    // with its own line.
                    JSONObject transferStation = metroJSON.getJSONObject("stations").getJSONObject(station.getJSONArray("cross").getString(i));
                    JSONObject transferLine = metroJSON.getJSONObject("lines").getJSONObject(transferStation.getString("line_id"));

                    transferLineName.setText(formatter.getCleanName(transferLine, "line_name"));

                    formatter.applyLineBadge(transferStation.getString("line_id"), transferMark);

                    transferName.setText(formatter.getCleanName(transferStation, "station_name"));

                    formatter.loadLanguage();
                    if (transferStation.getString("station_name_en").length() > 0) {
                        String subTitle = transferStation.getString("station_name_en");
                        subTitle = subTitle.replace("/|", "/").replace("|", " ");
                        transferName.setText(transferName.getText() + " / " + subTitle);
                    }

                    // A transfer line without line_icon keeps the row's default image. An index
                    // past the list, such as 9, falls back to 0, the metro icon.
                    if (transferLine.has("line_icon")) {
                        iconIndex = transferLine.getInt("line_icon");
                        if (iconIndex >= icons.size()) {
                            iconIndex = 0;
                        }
                        Drawable icon = icons.get(iconIndex);
                        transferIcon.setImageDrawable(icon);
                    }
                    transfersListLayout.addView(row);
                }
            } else {
                transfersLayout.setVisibility(View.GONE);
            }

            double lat = station.getDouble("lat");
            double lng = station.getDouble("lon");

            // googleMap is null until the map is ready; the ready callback then calls showStation
            // again, so the camera still moves to zoom 17.
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat, lng),
                        17f));
            }

            double dist = 0;
            // A latitude or longitude of exactly 0 counts as missing. No known user location also
            // leaves the distance at 0, which hides the distance row below.
            if (lat != 0 && lng != 0 && AppState.userLocation != null) {
                Location stationLocation = new Location("");
                stationLocation.setLatitude(lat);
                stationLocation.setLongitude(lng);
                // Location.distanceTo gives metres; formatDistance turns them into display text.
                dist = stationLocation.distanceTo(AppState.userLocation);
            }

            if (dist > 0) {
                distanceText.setText(formatter.formatDistance(dist));
                distanceLayout.setVisibility(View.VISIBLE);
            } else {
                distanceLayout.setVisibility(View.GONE);
            }


            // Only stations whose scheme flag equals 1 get the button. Its click opens
            // SchemeActivity with the station id as the id extra.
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

            // Collapsing shows the panel header; the offline map stays hidden until the panel is
            // expanded.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_main, container,
                false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appContext = getContext();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        rootView = getView();

        slidingPanel = rootView.findViewById(R.id.sliding_layout);

        LinearLayout dragView = rootView.findViewById(R.id.dragView);

        // Starts hidden; showStation collapses it to show a station.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                android.util.Log.i("main", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                android.util.Log.i("main", "onPanelStateChanged " + newState);
                // On expansion without network, the offline mapsforge view is built once and
                // centred on the selected station. With network, it is hidden.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (!formatter.isNetworkAvailable(appContext)) {
                        if (offlineMapView == null) {
                            File mapFile = new File(appContext.getFilesDir().getPath(), "offline.map");
                            long size = mapFile.length();
                            // File.length is 0 for a missing file, so this needs offline.map to
                            // exist and hold at least one byte.
                            if (size >= 1 && size <= Integer.MAX_VALUE) {

                                // The mapsforge graphic factory has to exist before a MapView is
                                // made.
                                AndroidGraphicFactory.createInstance((Application) AppState.context);

                                ViewGroup lay = rootView.findViewById(R.id.botmaps);
                                offlineMapView = new MapView(getContext());
                                lay.addView(offlineMapView);

                                // Zoom level 8 is the lowest the offline map allows.
                                offlineMapView.setZoomLevelMin((byte) 8);

                                try {
                                    offlineMapView.setClickable(false);
                                    offlineMapView.getMapScaleBar().setVisible(false);
                                    offlineMapView.setBuiltInZoomControls(false);
                                    // create a tile cache of suitable size
                                    TileCache tileCache = AndroidUtil.createTileCache(appContext, "mapcache",
                                            offlineMapView.getModel().displayModel.getTileSize(), 1f,
                                            offlineMapView.getModel().frameBufferModel.getOverdrawFactor());
                                    // The map data is read from offline.map in the app's files
                                    // directory.
                                    org.mapsforge.map.reader.MapFile mapDataStore = new MapFile(mapFile);
                                    metroMapLayer = new MetroMapLayer(tileCache, mapDataStore, offlineMapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
                                    metroMapLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);

                                    offlineMapView.getLayerManager().getLayers().add(metroMapLayer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // Centres on selectedStationId at zoom 17, the same zoom the Google map
                        // camera uses.
                        if (offlineMapView != null) {
                            try {

                                JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                                JSONObject station = metroJSON.getJSONObject("stations").getJSONObject(selectedStationId);

                                double lat = station.getDouble("lat");
                                double lng = station.getDouble("lon");

                                LatLong latLong = new LatLong(lat, lng);
                                offlineMapView.setCenter(latLong);


                                offlineMapView.setZoomLevel((byte) 17);

                                offlineMapView.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // With network, the offline view is hidden.
                        if (offlineMapView != null) {
                            offlineMapView.setVisibility(View.GONE);
                        }
                    }

                }
                // Collapsing or hiding the panel always hides the offline view.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    if (offlineMapView != null) {
                        offlineMapView.setVisibility(View.GONE);
                    }
                }
            }


        };
        synchronized (slidingPanel) {
            slidingPanel.addPanelSlideListener(panelListener);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) (getChildFragmentManager().findFragmentById(R.id.botmap));

        // The callback stores the map and replays showStation for a station chosen before the map
        // was ready.
        MapReadyListener mapReadyListener = new MapReadyListener(mapFragment, new MapReadyListener.MapReadyCallback() {
            @Override
            public void onReady(GoogleMap map) {
                googleMap = map;

                if (selectedStationId != null && selectedStationId.length() > 0) {
                    showStation(selectedStationId);
                }
                googleMap.getUiSettings().setMapToolbarEnabled(false);

            }
        });

        ImageButton closePanelButton = rootView.findViewById(R.id.botClose);
        closePanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing drops the selection and takes the bubble off the scheme if it was ever
                // created.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                selectedStationId = null;
                if (stationInfoPanel != null) {
                    tileMapView.removeCallout(stationInfoPanel);
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        });

        stationNameView = rootView.findViewById(R.id.botStationName);
        lineNameView = rootView.findViewById(R.id.botLineName);
        lineMarkView = rootView.findViewById(R.id.botLineMark);

        messageView = rootView.findViewById(R.id.msg);

        final LinearLayout adView = rootView.findViewById(R.id.botGReklam);

        openHoursView = rootView.findViewById(R.id.botOpenHours);

        // The line badge background is a GradientDrawable, tinted red here until applyLineBadge
        // recolours it.
        GradientDrawable shape = (GradientDrawable) lineMarkView.getBackground();
        shape.setColor(Color.RED);

        // The scheme view is made in code; the id and the save flag let the framework save and
        // restore its state under that id.
        tileMapView = new TileView(getContext());
        tileMapView.setId(R.id.tileview_id);
        tileMapView.setSaveEnabled(true);
        Button mapsButton = rootView.findViewById(R.id.mapsclick);
        mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SecondMapActivity with the selected station id as active_station, which is
                // null when nothing is selected.
                Intent intent = new Intent(getContext(), SecondMapActivity.class);
                intent.putExtra("active_station", selectedStationId);
                getContext().startActivity(intent);
            }
        });

        TextView openHoursLabel = rootView.findViewById(R.id.botOpenHours);

        schemeButton = rootView.findViewById(R.id.schemeButton);

        FrameLayout lay = rootView.findViewById(R.id.content);
        lay.addView(tileMapView);

        transfersLayout = rootView.findViewById(R.id.transfers);
        transfersListLayout = rootView.findViewById(R.id.transferslist);

        distanceLayout = rootView.findViewById(R.id.dist);
        distanceText = rootView.findViewById(R.id.distkm);

        Button naviButton = rootView.findViewById(R.id.naviButton);
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a selected station. The intent opens a walking-directions link whose
                // destination is lat and lng joined by a comma; the empty path segment leaves a
                // trailing slash after dir.
                if (selectedStationId != null) {
                    try {
                        JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                        JSONObject station = metroJSON.getJSONObject("stations").getJSONObject(selectedStationId);
                        double lat = station.getDouble("lat");
                        double lng = station.getDouble("lon");

                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("https")
                                .authority("www.google.com")
                                .appendPath("maps")
                                .appendPath("dir")
                                .appendPath("")
                                .appendQueryParameter("api", "1")
                                .appendQueryParameter("travelmode", "walking")
                                .appendQueryParameter("destination", lat + "," + lng);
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


        // Hidden until a route is selected; the routeComplited branch shows it.
        cancelRouteButton = (ImageButton)rootView.findViewById(R.id.cancelRoute);
        cancelRouteButton.bringToFront();
        cancelRouteButton.setVisibility(View.GONE);
        cancelRouteButton.setOnClickListener(new CancelRouteListener());


        ImageButton favImage = (ImageButton) rootView.findViewById(R.id.fav);
        favImage.bringToFront();
        favImage.setOnClickListener(favoriteClickListener);

        ImageButton locImage = (ImageButton) rootView.findViewById(R.id.loc);
        locImage.setOnClickListener(locateClickListener);
        locImage.bringToFront();


        schemeBackground = rootView.findViewById(R.id.schemebg);

        shareButton = (ImageButton)rootView.findViewById(R.id.sharebutton);
        // Shown only while a route is selected.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After AppState.sharedText, the link ends with "#scheme/" and both station ids,
                // e.g. from 12 and to 34 give "#scheme/12/34".
                String shareBody = "https://maps.example" + AppState.sharedText + "#scheme/" + AppState.fromStationId + "/" + AppState.toStationId;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getString(R.string.my_route) + "\n" + shareBody);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));

            }
        });

        slideDownView = (SlideDownView) rootView.findViewById(R.id.slide_down_view);
        slideDownView.bringToFront();
        // Set up with the content frame that holds the tile view, and with this fragment.
        slideDownView.setup(lay, this, false);


        tileMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Any touch on the scheme hides the panel and drops the selection; clearFocus goes
                // out only on the first finger down.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                selectedStationId = null;

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    EnumNames.attachListener("clearFocus", EventBus.getDefault());
                }

                // Returning false leaves the touch to TileView, so panning, zooming and hotspot
                // taps still work.
                return false;
            }
        });

        tileMapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
        // Anchors of -0.5 centre each marker on its point.
        tileMapView.getMarkerLayout().setAnchors(-0.5f, -0.5f);
        tileMapView.getMarkerLayout().requestLayout();
        tileMapView.setShouldRenderWhilePanning(true);

        overlayContainer = new RelativeLayout(getContext());
        // SchemeOverlayView must set RelativeLayout.LayoutParams itself; a fresh view otherwise has
        // none and setMargins would fail.
        schemeOverlay = new SchemeOverlayView(getContext());
        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) schemeOverlay.getLayoutParams();
        // Margins are in pixels: 50 left, 300 top, 100 right, 200 bottom.
        overlayParams.setMargins(50, 300, 100, 200);
        schemeOverlay.setLayoutParams(overlayParams);
        // The overlay follows zoom and pan through this listener.
        tileMapView.addZoomPanListener(schemeOverlay);
        markerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        // Each pulsing marker sits in its own RelativeLayout, added as a scaling group so it
        // scales with the scheme. Its left and top margins place it in canvas units, as setFrom
        // and setTo do.
        ViewGroup fromMarkerGroup = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams fromMarkerParams = new RelativeLayout.LayoutParams(markerSize, markerSize);
        fromMarkerParams.leftMargin = 0;
        fromMarkerParams.topMargin = 0;
        fromMarker = new PulsatorLayout(getContext());
        // Green pulse for the start, dark blue for the end and red for the selection; each pulse
        // cycle lasts 3000 ms.
        fromMarker.setColor(Color.parseColor("#00FF00"));
        fromMarker.setDuration(3000);
        fromMarkerGroup.addView(fromMarker, fromMarkerParams);
        tileMapView.addScalingViewGroup(fromMarkerGroup);

        ViewGroup toMarkerGroup = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams toMarkerParams = new RelativeLayout.LayoutParams(markerSize, markerSize);
        toMarkerParams.leftMargin = 0;
        toMarkerParams.topMargin = 0;
        toMarker = new PulsatorLayout(getContext());
        toMarker.setColor(getResources().getColor(android.R.color.holo_blue_dark));
        toMarker.setDuration(3000);
        toMarkerGroup.addView(toMarker, toMarkerParams);
        tileMapView.addScalingViewGroup(toMarkerGroup);

        ViewGroup selectMarkerGroup = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams selectMarkerParams = new RelativeLayout.LayoutParams(markerSize, markerSize);
        selectMarkerParams.leftMargin = 0;
        selectMarkerParams.topMargin = 0;
        PulsatorLayout selectMarker = new PulsatorLayout(getContext());
        selectMarker.setColor(Color.parseColor("#FF0000"));
        selectMarker.setDuration(3000);
        selectMarkerGroup.addView(selectMarker, selectMarkerParams);
        tileMapView.addScalingViewGroup(selectMarkerGroup);

        overlayContainer.addView(schemeOverlay, overlayParams);

        appContext = tileMapView.getContext();

        // The overlay container is added after the three marker groups.
        tileMapView.addScalingViewGroup(overlayContainer);



        // AppState.metroData must be non-null by now.
        if (AppState.metroData.has("metro")) {
            // Skipped when metroData lacks the metro object; onStart and the reloadMap label try
            // again.
            setupHotspots();
        }

        // Without location permission, no location label is sent at start; openNearestStation asks
        // for permission on demand.
        int permissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // A Handler made on this thread posts the runnable 300 ms later.
            new Handler().postDelayed(new LocationEventRunnable(), 300);
        }


    }

    @Override
    public final void onStart() {
        super.onStart();

        // Registration is paired with unregister in onStop. EventBus refuses to register the same
        // subscriber twice, so the pair must stay balanced.
        EventBus.getDefault().register(this);

        if (AppState.metroData != null && AppState.metroData.has("metro")) {

            if (AppState.metroData != null && AppState.metroData.has("metro")) {
                // On the first start this runs again after onActivityCreated already did.
                // setupHotspots clears the zones first, so the second pass replaces them.
                setupHotspots();

                // Recentres once more, after the centring that setupHotspots itself posts.
                final double scrollX = AppState.canvasWidth / 2;
                final double scrollY = AppState.canvasHeight / 2;
                tileMapView.post(new MapCenterRunnable(this, scrollX, scrollY));

            }
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        // While the fragment is stopped, labels posted on the bus are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    // Picks one banner from AppState.lineArray entries of type 2. The first match is always
    // taken, and each later match replaces it with a 50% chance, so later entries are favoured.
    // With three entries the odds are 1/4, 1/4 and 1/2 for the third. Any failure is swallowed and
    // leaves schemeBackground unchanged.
    public final void loadBannerImage() {

        try {

            String bestImg = null;
            JSONArray adArr = AppState.lineArray;
            Random rand = new Random();
            for (int i = 0; i < adArr.length(); i++) {
                if (adArr.getJSONObject(i).getInt("type") == 2) {
                    boolean select = (bestImg == null) || rand.nextInt(100) < 50;
                    if (select) {
                        bestImg = adArr.getJSONObject(i).getString("img");
                    }
                }
            }

            // A name of one character or less is not loaded.
            if (bestImg != null && bestImg.length() > 1) {
                // The address joins BASE_URL from configJson, the /uploads/i/i/ path and the image
                // name.
                String url = AppState.configJson.optString("BASE_URL") + "/uploads/i/i/" + bestImg;
                RequestCreator imageRequest = Picasso.get().load(url);

                BannerTransformation transformer = new BannerTransformation(appContext);
                imageRequest.transform(transformer);

                // Picasso loads the image into schemeBackground with no callback, after
                // BannerTransformation reshapes it.
                imageRequest.into(schemeBackground, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Picks the station closest to the last passive location and posts open.<id> for it. Without
    // permission it only asks, with request code 1; a locationPermission label with part 1 calls
    // this method again.
    public final void openNearestStation() {

        int permissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1
            );
        } else {

            // The last known location may be null; distanceTo then throws, and the empty catch
            // leaves everything as it was.
            AppState.userLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            // Starts at 99,999,999 metres, so a station farther than that is never picked.
            double minDistance = 99999999;
            JSONObject closestStation = null;
            try {
                Iterator<?> keys = AppState.metroData.getJSONObject("metro").getJSONObject("stations").keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject station = AppState.metroData.getJSONObject("metro").getJSONObject("stations").getJSONObject(key);
                    double dist = 0;
                    // Stations with an empty name, or with a coordinate of exactly 0, are skipped.
                    if (station.getString("station_name").length() > 0) {
                        double lat = station.getDouble("lat");
                        double lng = station.getDouble("lon");
                        if (lat != 0 && lng != 0) {
                            Location stationLocation = new Location("provider");
                            stationLocation.setLatitude(lat);
                            stationLocation.setLongitude(lng);
                            dist = AppState.userLocation.distanceTo(stationLocation);
                            if (dist < minDistance) {
                                closestStation = station;
                                minDistance = dist;
                            }
                        }
                    }
                }
                if (closestStation != null) {
                    // Handled by the open branch of onMessageEvent, which centres the scheme and
                    // shows the bubble.
                    EventBus.getDefault().post(new LabelHolder("open." + closestStation.getString("station_id")));
                }
            } catch (Exception e) {
            }
        }
    }

    public RelativeLayout overlayContainer;
    // Banner image view from the layout, filled by loadBannerImage.
    public ImageView schemeBackground;

    // Start and end pulses, placed by setFrom and setTo and hidden by cancelRoute and
    // softCancelRoute.
    public PulsatorLayout fromMarker;
    public PulsatorLayout toMarker;
    // Both buttons are shown only while a route is selected, by the routeComplited branch.
    public ImageButton cancelRouteButton;
    public ImageButton shareButton;
    // Route pages view; onMessageEvent drives its adapters, pages and open state.
    public SlideDownView slideDownView;
    // Draws over the scheme; it is redrawn on routeComplited and routePage.
    public SchemeOverlayView schemeOverlay;

    public View.OnClickListener locateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            openNearestStation();

        }
    };

    // Saves the selected route once, under a key made of both ends and the index. It then always
    // opens MainFav with request code 111, even when no route is selected.
    public View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppState.selectedIndex >= 0) {
                // Favourites are read lazily from the favs preference, "{}" when absent. If
                // parsing fails, a fresh empty object is used.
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

                // Example: from 12, to 34 and index 1 give the key "12-34-1", so the same route
                // choice is stored only once.
                String favKey = String.format("%s-%s-%d", AppState.fromStationId, AppState.toStationId, AppState.selectedIndex);
                if (!AppState.favorites.has(favKey)) {
                    try {
                        // Parsing the text makes a separate object, so the "n" stamp does not
                        // reach the route held in AppState.items.
                        JSONObject favorite = new JSONObject(AppState.items.get(AppState.selectedIndex).toJson().toString());
                        // The n field stamps the time of saving in milliseconds.
                        favorite.put("n", System.currentTimeMillis());
                        AppState.favorites.put(favKey, favorite);
                        // The whole favourites object is written back as text; commit writes
                        // synchronously and returns after the write.
                        AppState.prefsEditor.putString("favs", AppState.favorites.toString());
                        AppState.prefsEditor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Intent intent = new Intent(getContext(), MainFav.class);
            // Started through the activity, so the result arrives at the activity rather than at
            // this fragment.
            getActivity().startActivityForResult(intent, 111);
        }

    };

    // fromStationId is set before refreshRoute, so a route builds when the end is already chosen. The
    // setFrom label places the marker.
    public View.OnClickListener fromClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stationInfoPanel.hideButtons();

            try {

                AppState.fromStationId = stationInfoPanel.data.getString("station_id");
                EventBus.getDefault().post(new LabelHolder("setFrom." + AppState.fromStationId));
                refreshRoute();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    // Mirrors fromClickListener for the route end: toStationId is set before refreshRoute, and the
    // setTo label places toMarker.
    public View.OnClickListener toClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stationInfoPanel.hideButtons();

            try {

                AppState.toStationId = stationInfoPanel.data.getString("station_id");
                EventBus.getDefault().post(new LabelHolder("setTo." + AppState.toStationId));
                refreshRoute();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    // Frames the selected route. It takes the bounding box of the route's stations, fits it into
    // the root view minus fixed margins, and slides the scheme to that centre and scale. Example
    // at density 3 (margins 300, 270 and 225 px), on a 1080 by 1920 view with stations spanning x
    // 200 to 1000 and y 300 to 700: scaleX is 780/800 = 0.975 and scaleY is 1425/400 = 3.56. So
    // the scale is 0.975, centre x is 600, and centre y is 500 minus 115.4, about 384.6.
    public final void zoomToRoute() {

        try {

            // Does nothing while no route is selected.
            if (AppState.selectedIndex >= 0) {

                double scrollX = AppState.canvasWidth / 2;
                double scrollY = AppState.canvasHeight / 2;
                float scrollScale = 1f;

                int maxX = 0;
                int maxY = 0;
                // Minimums start at the canvas size and maximums at 0, so any station inside the
                // canvas tightens them.
                int minX = AppState.canvasWidth;
                int minY = AppState.canvasHeight;

                Route trip = AppState.items.get(AppState.selectedIndex);
                for (String stationId : (java.util.HashSet<String>) trip.routeSet) {
                    JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                    JSONObject station = metroJSON.getJSONObject("stations").getJSONObject(stationId);
                    int x = station.getInt("x_p");
                    int y = station.getInt("y_p");

                    // Stations with x or y of 0 or less have no scheme position and are left out
                    // of the box.
                    if (x > 0 && y > 0) {

                        if (x > maxX) maxX = x;
                        if (x < minX) minX = x;
                        if (y > maxY) maxY = y;
                        if (y < minY) minY = y;
                    }
                }

                int offsetLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                int offsetTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
                int offsetBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());

                int dx = maxX - minX;
                // With one usable station dx is 0, the division gives Infinity, and the cap below
                // turns it into 6.
                float scaleX = (float) (rootView.getWidth() - offsetLeft) / (float) dx;
                int dy = maxY - minY;
                float scaleY = (float) (rootView.getHeight() - offsetTop - offsetBottom) / (float) dy;

                // The smaller scale wins, so both width and height fit.
                if (scaleY < scaleX) {
                    scaleX = scaleY;
                }

                if (scaleX > 6) {
                    scaleX = 6;
                }

                // dx / 2 is integer division, so a span of 801 adds 400.
                scrollX = minX + dx / 2;
                scrollY = minY + dy / 2;
                // Moves the centre up by half the bottom margin, converted to canvas units by
                // dividing by the scale.
                scrollY -= (offsetBottom / scaleX) / 2.0;
                scrollScale = scaleX;

                final double centerX = scrollX;
                final double centerY = scrollY;
                final float zoom = scrollScale;
                // Posted so the slide runs on the view's queue after the current layout pass.
                tileMapView.post(new Runnable() {
                    @Override
                    public void run() {
                        tileMapView.slideToAndCenterWithScale(centerX, centerY, zoom);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Every label runs through every branch below; there is no else between them. The label is
    // split on a literal dot. locationPermission, routePage, setFrom, setTo and open all read
    // parts[1], so those labels must carry a part after the dot or this throws. Declared with
    // ThreadMode.MAIN because the branches touch views.
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelHolder label) {
        Log.d("event", "onMessageEvent: " + label.text);
        // Example: "setFrom.12" splits into setFrom and 12, while "route" has no dot and gives one
        // part.
        String[] parts = label.text.split("\\.");
        if (label.text.equals("route")) {
            refreshRoute();
        }
        if (label.text.equals("datachanged")) {
            // Both pager adapters refresh, so the small and big route pages show the new data.
            slideDownView.pagerAdapter.notifyDataSetChanged();
            slideDownView.bigPagerAdapter.notifyDataSetChanged();
        }
        // While a route is selected, it shows cancel and share and closes the pages; otherwise it
        // hides them and collapses the pages. In both cases it redraws the overlay and calls
        // zoomToRoute, which only moves when a route is selected.
        if (label.text.equals("routeComplited")) {
            if (AppState.selectedIndex >= 0) {
                slideDownView.close();
                cancelRouteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                slideDownView.collapse();
                cancelRouteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
            schemeOverlay.invalidate();
            zoomToRoute();
        }
        if (parts[0].equals("locationPermission")) {
            // Only part 1 runs openNearestStation; any other value does nothing.
            if (parts[1].equals("1")) {
                openNearestStation();
            }
        }
        // Hides only the markers whose end is already empty. It drops the selected route and
        // recentres only when a route was selected.
        if (label.text.equals("softCancelRoute")) {
            if (AppState.fromStationId.length() == 0) {
                fromMarker.setVisibility(View.GONE);
                fromMarker.stop();
            }

            if (AppState.toStationId.length() == 0) {
                toMarker.setVisibility(View.GONE);
                toMarker.stop();
            }

            if (AppState.selectedIndex >= 0) {
                AppState.selectedIndex = -1;
                // Handed on after the index is reset, so the routeComplited branch hides the
                // cancel and share buttons.
                EnumNames.attachListener("routeComplited", EventBus.getDefault());
                tileMapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Slides back to the canvas centre at scale 1; dividing by 2.0 keeps the
                        // half unit for odd sizes.
                        tileMapView.slideToAndCenterWithScale(AppState.canvasWidth / 2.0, AppState.canvasHeight / 2.0, 1);
                    }
                });
            }
        }
        // Full reset: both markers stop and hide, the same state clearing that CancelRouteListener
        // does runs again, and the scheme slides back to its centre at scale 1.
        if (label.text.equals("cancelRoute")) {

            fromMarker.setVisibility(View.GONE);
            toMarker.setVisibility(View.GONE);
            fromMarker.stop();
            toMarker.stop();

            EnumNames.attachListener("resetRoute", EventBus.getDefault());
            AppState.fromStationId = "";
            AppState.toStationId = "";
            AppState.selectedIndex = -1;
            EnumNames.attachListener("routeComplited", EventBus.getDefault());
            tileMapView.post(new Runnable() {
                @Override
                public void run() {
                    tileMapView.slideToAndCenterWithScale(AppState.canvasWidth / 2.0, AppState.canvasHeight / 2.0, 1);
                }
            });
        }
        if (label.text.equals("reloadMap")) {

            // Rebuilds the scheme only when metroData has the metro object.
            if (AppState.metroData.has("metro")) {
                setupHotspots();
            }

        }
        if (label.text.equals("resetRoute")) {
            // resetRoute only resets the route pages; the route state is cleared around it by the
            // code that hands it on.
            slideDownView.resetPages();
        }
        if (label.text.equals("closeHandle")) {
            // closeHandle expands the pages view.
            slideDownView.expand();
        }
        if (label.text.equals("slidedown")) {
            // slidedown hides the station panel and drops the selection.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            selectedStationId = null;
        }
        // Picks the station nearest AppState.userLocation as the start and the one nearest
        // AppState.lastLocation as the end. It then passes setFrom, setTo and route in that
        // order, so refreshRoute sees both ends filled. If either location is null, the exception
        // is swallowed and nothing is routed.
        if (label.text.equals("getThere")) {

            JSONObject startStation = null;
            JSONObject endStation = null;
            try {
                // Both searches start at 99,999,999 metres.
                double minStartDistance = 99999999;
                // minEndDistance tracks the smallest distance to lastLocation found so
                // far.
                double minEndDistance = minStartDistance;

                JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                Iterator<?> keys = metroJSON.getJSONObject("stations").keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject station = metroJSON.getJSONObject("stations").getJSONObject(key);
                    double dist = 0;
                    if (station.getString("station_name").length() > 0) {
                        double lat = station.getDouble("lat");
                        double lng = station.getDouble("lon");
                        if (lat != 0 && lng != 0) {
                            Location stationLocation = new Location("provider");
                            stationLocation.setLatitude(lat);
                            stationLocation.setLongitude(lng);

                            // The same station location is measured against both points, so one
                            // pass over the stations finds both ends.
                            dist = AppState.userLocation.distanceTo(stationLocation);
                            if (dist < minStartDistance) {
                                startStation = station;
                                minStartDistance = dist;
                            }

                            dist = AppState.lastLocation.distanceTo(stationLocation);
                            if (dist < minEndDistance) {
                                endStation = station;
                                minEndDistance = dist;
                            }
                        }
                    }
                }

                if (startStation != null && endStation != null) {
                    // The toolbar fills its fields from fromStationId and toStationId, so they are set first.
                    AppState.fromStationId = startStation.getString("station_id");
                    AppState.toStationId = endStation.getString("station_id");
                    EventBus.getDefault().post(new LabelHolder("setFrom." + startStation.getString("station_id")));
                    EventBus.getDefault().post(new LabelHolder("setTo." + endStation.getString("station_id")));
                    // Posted after setFrom and setTo; the route branch then runs refreshRoute.
                    EventBus.getDefault().post(new LabelHolder("route"));
                }
            } catch (Exception e) {
            }
            // Cleared whether or not routing succeeded, so the next getThere needs a fresh
            // lastLocation.
            AppState.lastLocation = null;

        }
        if (parts[0].equals("routePage")) {
            // A non-numeric page throws NumberFormatException, which nothing here catches.
            int page = Integer.parseInt(parts[1]);
            slideDownView.setPage(page);
            schemeOverlay.invalidate();
            zoomToRoute();
        }
        // "setFrom.<id>" makes the station the route start. It shows the station, stores it as
        // AppState.fromStationId and recentres the scheme. It also centres fromMarker on the station:
        // x_p 500 with markerSize 80 gives leftMargin 460. "0" means no station and returns before
        // anything changes.
        if (parts[0].equals("setFrom")) {
            try {
                if (parts[1].equals("0")) {
                    return;
                }
                JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                JSONObject station = metroJSON.getJSONObject("stations").getJSONObject(parts[1]);

                // showStation runs before fromStationId is updated, and it also sets
                // selectedStationId.
                showStation(station.getString("station_id"));

                AppState.fromStationId = parts[1];
                // Centres the scheme on the station's canvas point, the same x_p and y_p the
                // marker uses.
                tileMapView.scrollToAndCenter(station.getDouble("x_p"), station.getDouble("y_p"));
                // The cast holds because the marker was added to a RelativeLayout wrapper with
                // RelativeLayout.LayoutParams in onActivityCreated.
                RelativeLayout.LayoutParams markerParams = (RelativeLayout.LayoutParams) fromMarker.getLayoutParams();
                markerParams.leftMargin = station.getInt("x_p") - markerSize / 2;
                markerParams.topMargin = station.getInt("y_p") - markerSize / 2;
                fromMarker.setLayoutParams(markerParams);
                fromMarker.setVisibility(View.VISIBLE);
                // The marker pulses until cancelRoute or softCancelRoute stops it.
                fromMarker.start();

                if (stationInfoPanel == null) {
                    stationInfoPanel = new StationInfoPanel(appContext);
                    stationInfoPanel.fromButton.setOnClickListener(fromClickListener);
                    stationInfoPanel.toButton.setOnClickListener(toClickListener);
                }

                stationInfoPanel.fromButton.setText(R.string.from);
                stationInfoPanel.toButton.setText(R.string.to);

                // The buttons stay hidden because this station is already the start.
                stationInfoPanel.hideButtons();

                try {
                    // a bubble still shown elsewhere is moved here (adding it twice throws)
                    tileMapView.removeCallout(stationInfoPanel);
                    tileMapView.addCallout(stationInfoPanel, station.getDouble("x_p"), station.getDouble("y_p"), -0.5f, -1f);
                } catch (Exception e) {
                }

                stationInfoPanel.animateIn();
                // Stored after animateIn; the from and to listeners read station_id from it.
                stationInfoPanel.data = station;

                stationInfoPanel.setTitle(formatter.getCleanName(station, "station_name"));

                formatter.loadLanguage();
                if (station.getString("station_name_en").length() > 0) {
                    String subTitle = station.getString("station_name_en");
                    subTitle = subTitle.replace("/|", "/").replace("|", " ");
                    stationInfoPanel.setSubtitle(subTitle);
                } else {
                    stationInfoPanel.setSubtitle(null);
                }

                double lat = station.getDouble("lat");
                double lng = station.getDouble("lon");
                double dist = 0;
                if (lat != 0 && lng != 0 && AppState.userLocation != null) {
                    Location stationLocation = new Location("");
                    stationLocation.setLatitude(lat);
                    stationLocation.setLongitude(lng);
                    dist = stationLocation.distanceTo(AppState.userLocation);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "setTo.<id>" mirrors setFrom for the route end, AppState.toStationId, and toMarker. It also
        // sets toStationId before showStation rather than after.
        if (parts[0].equals("setTo")) {
            try {
                if (parts[1].equals("0")) {
                    return;
                }
                JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                JSONObject station = metroJSON.getJSONObject("stations").getJSONObject(parts[1]);
                AppState.toStationId = parts[1];

                showStation(station.getString("station_id"));

                tileMapView.scrollToAndCenter(station.getDouble("x_p"), station.getDouble("y_p"));
                RelativeLayout.LayoutParams markerParams = (RelativeLayout.LayoutParams) toMarker.getLayoutParams();
                markerParams.leftMargin = station.getInt("x_p") - markerSize / 2;
                markerParams.topMargin = station.getInt("y_p") - markerSize / 2;
                toMarker.setLayoutParams(markerParams);
                toMarker.setVisibility(View.VISIBLE);
                toMarker.start();

                if (stationInfoPanel == null) {
                    stationInfoPanel = new StationInfoPanel(appContext);
                    stationInfoPanel.fromButton.setOnClickListener(fromClickListener);
                    stationInfoPanel.toButton.setOnClickListener(toClickListener);
                }

                stationInfoPanel.fromButton.setText(R.string.from);
                stationInfoPanel.toButton.setText(R.string.to);

                stationInfoPanel.hideButtons();

                try {
                    // a bubble still shown elsewhere is moved here (adding it twice throws)
                    tileMapView.removeCallout(stationInfoPanel);
                    tileMapView.addCallout(stationInfoPanel, station.getDouble("x_p"), station.getDouble("y_p"), -0.5f, -1f);
                } catch (Exception e) {
                }
                stationInfoPanel.animateIn();
                stationInfoPanel.data = station;

                stationInfoPanel.setTitle(formatter.getCleanName(station, "station_name"));

                formatter.loadLanguage();
                if (station.getString("station_name_en").length() > 0) {
                    String subTitle = station.getString("station_name_en");
                    subTitle = subTitle.replace("/|", "/").replace("|", " ");
                    stationInfoPanel.setSubtitle(subTitle);
                } else {
                    stationInfoPanel.setSubtitle(null);
                }

                // Only setTo does this. Without scheme flag 1, the bubble's arrow hides, the
                // bubble stops taking clicks and its distance text is cleared.
                if (!(station.has("scheme") && station.getInt("scheme") == 1)) {
                    stationInfoPanel.arrowImage.setVisibility(View.GONE);
                    stationInfoPanel.bubbleLayout.setClickable(false);
                    stationInfoPanel.setKm(null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "open.<id>" centres the scheme on the station and shows the bubble with both buttons. It
        // leaves the sliding panel, selectedStationId and the route state untouched.
        if (parts[0].equals("open")) {
            try {
                String id = parts[1];
                JSONObject metroJSON = AppState.metroData.getJSONObject("metro");
                JSONObject station = metroJSON.getJSONObject("stations").getJSONObject(id);
                tileMapView.scrollToAndCenter(station.getDouble("x_p"), station.getDouble("y_p"));
                new com.qozix.tileview.markers.MarkerLayout.LayoutParams(150,
                        150,
                        station.getInt("x_p"),
                        station.getInt("y_p"));
                if (stationInfoPanel == null) {
                    stationInfoPanel = new StationInfoPanel(appContext);
                    stationInfoPanel.fromButton.setOnClickListener(fromClickListener);
                    stationInfoPanel.toButton.setOnClickListener(toClickListener);
                }

                stationInfoPanel.fromButton.setText(R.string.from);
                stationInfoPanel.toButton.setText(R.string.to);

                // The buttons show so this station can be chosen as the start or end.
                stationInfoPanel.showButtons();
                // a bubble still shown elsewhere is moved here (adding it twice throws)
                tileMapView.removeCallout(stationInfoPanel);
                tileMapView.addCallout(stationInfoPanel, station.getDouble("x_p"), station.getDouble("y_p"), -0.5f, -1f);
                stationInfoPanel.animateIn();
                stationInfoPanel.data = station;

                stationInfoPanel.setTitle(formatter.getCleanName(station, "station_name"));

                formatter.loadLanguage();
                if (station.getString("station_name_en").length() > 0) {
                    String subTitle = station.getString("station_name_en");
                    subTitle = subTitle.replace("/|", "/").replace("|", " ");
                    stationInfoPanel.setSubtitle(subTitle);
                } else {
                    stationInfoPanel.setSubtitle(null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
