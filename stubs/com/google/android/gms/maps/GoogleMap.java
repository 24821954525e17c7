// Stand-in for Google Maps' GoogleMap (play-services-maps). The real one is driven by the Play-services renderer (a
// host that is not here); this one keeps markers, camera, padding, map type, the my-location flag and the listeners
// in memory and does the camera math itself. It draws nothing. Taps are made by performMarkerClick/performMapClick.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private CancelableCallback runningAnimation;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    /** The real GoogleMap wraps the renderer's map delegate (app/maps makes one); this stand-in does not use it. */
    public GoogleMap(IInterface delegate) {
        this((SupportMapFragment) null);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed (no default centring and info window). */
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(null);
        marker.setPosition(options.getPosition());
        marker.setTitle(options.getTitle());
        marker.setSnippet(options.getSnippet());
        marker.setIcon(options.getIcon());
        marker.setZIndex(options.getZIndex());
        marker.setVisible(options.isVisible());
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.change.apply(this));
        handler.post(this::notifyIdle);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The camera reaches its end at once; like the real map, onFinish (or onCancel when interrupted) comes later on the main thread. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        cancelAnimation();
        setCamera(update.change.apply(this));
        final CancelableCallback token = callback != null ? callback : new CancelableCallback() {
            @Override public void onFinish() {
            }

            @Override public void onCancel() {
            }
        };
        runningAnimation = token;
        handler.post(() -> {
            if (runningAnimation == token) {
                runningAnimation = null;
                notifyIdle();
                token.onFinish();
            }
        });
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        float centerX = paddingLeft + (viewWidth() - paddingLeft - paddingRight) / 2f;
        float centerY = paddingTop + (viewHeight() - paddingTop - paddingBottom) / 2f;
        return new Projection(camera.target, worldSize(camera.zoom), centerX, centerY);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * Stand-in only: the way to simulate a user's tap on a marker. Calls the marker-click listener; when there is
     * none or it returns false, does the real map's default (centre on the marker, show its info window).
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed) {
            for (Marker other : markers) {
                other.hideInfoWindow();
            }
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
        return consumed;
    }

    /** Stand-in only: the way to simulate a user's tap on the map (not on a marker). Info windows close first. */
    public void performMapClick(LatLng point) {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).isRemoved()) {
                markers.remove(i);
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    private void cancelAnimation() {
        CancelableCallback running = runningAnimation;
        runningAnimation = null;
        if (running != null) {
            running.onCancel();
        }
    }

    private void notifyIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    int viewWidth() {
        View view = fragment != null ? fragment.getView() : null;
        return view != null ? view.getWidth() : 0;
    }

    int viewHeight() {
        View view = fragment != null ? fragment.getView() : null;
        return view != null ? view.getHeight() : 0;
    }

    private double worldSize(float zoom) {
        View view = fragment != null ? fragment.getView() : null;
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** The camera after moving the view by the given pixels. */
    CameraPosition scrolledBy(float xPixel, float yPixel) {
        double size = worldSize(camera.zoom);
        double[] t = Projection.toWorld(camera.target, size);
        return new CameraPosition(Projection.fromWorld(t[0] + xPixel, t[1] + yPixel, size), camera.zoom, camera.tilt, camera.bearing);
    }

    /** The camera that shows the bounds centred in a width x height view with padding pixels free at each edge. */
    CameraPosition fitted(LatLngBounds bounds, int width, int height, int padding) {
        double[] sw = Projection.toWorld(bounds.southwest, 1.0);
        double[] ne = Projection.toWorld(bounds.northeast, 1.0);
        double spanX = ne[0] - sw[0];
        if (spanX < 0) {
            spanX += 1.0;
        }
        double spanY = sw[1] - ne[1];
        double base = worldSize(0f);
        double zoomX = spanX > 0 ? Math.log((width - 2.0 * padding) / (spanX * base)) / Math.log(2) : MAX_ZOOM;
        double zoomY = spanY > 0 ? Math.log((height - 2.0 * padding) / (spanY * base)) / Math.log(2) : MAX_ZOOM;
        LatLng center = Projection.fromWorld(sw[0] + spanX / 2, ne[1] + spanY / 2, 1.0);
        return new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0f, 0f);
    }
}
