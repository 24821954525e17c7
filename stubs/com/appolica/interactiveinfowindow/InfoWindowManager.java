// Replacement for Appolica's InfoWindowManager (interactive-info-window-android, not served): shows one InfoWindow's
// fragment in a container over the map, keeps it above its map position while the camera moves, closes it on a
// map tap, and reports show/hide to a WindowShowListener. Fragments are committed synchronously, so a shown
// window's views exist when show() returns. No animation is played.
package com.appolica.interactiveinfowindow;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class InfoWindowManager {
    private final FragmentManager fragmentManager;
    private ViewGroup container;
    private GoogleMap map;
    private InfoWindow currentWindow;
    private WindowShowListener windowShowListener;
    private GoogleMap.OnMapClickListener onMapClickListener;
    private boolean hideOnFling;
    private ContainerSpecification containerSpec;

    public InfoWindowManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Called by MapInfoWindowFragment with the (id'd) view group the window fragments are placed in. */
    public void onParentViewCreated(ViewGroup windowContainer) {
        container = windowContainer;
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateWindowPosition());
        applyContainerSpec();
    }

    /** Called by MapInfoWindowFragment when its map is ready: follows the camera and takes the map's clicks. */
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(point -> {
            if (currentWindow != null) {
                hide(currentWindow, true);
            }
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(point);
            }
        });
        map.setOnCameraMoveListener(this::updateWindowPosition);
        map.setOnCameraIdleListener(this::updateWindowPosition);
    }

    public void toggle(InfoWindow infoWindow) {
        toggle(infoWindow, true);
    }

    public void toggle(InfoWindow infoWindow, boolean animated) {
        if (infoWindow == currentWindow) {
            hide(infoWindow, animated);
        } else {
            show(infoWindow, animated);
        }
    }

    public void show(InfoWindow infoWindow) {
        show(infoWindow, true);
    }

    /** Shows the window (closing another open one first). */
    public void show(InfoWindow infoWindow, boolean animated) {
        if (infoWindow == currentWindow) {
            updateWindowPosition();
            return;
        }
        if (currentWindow != null) {
            hide(currentWindow, false);
        }
        if (windowShowListener != null) {
            windowShowListener.onWindowShowStarted(infoWindow);
        }
        currentWindow = infoWindow;
        fragmentManager.beginTransaction().replace(container.getId(), infoWindow.getWindowFragment()).commitNowAllowingStateLoss();
        container.setVisibility(View.VISIBLE);
        updateWindowPosition();
        if (windowShowListener != null) {
            windowShowListener.onWindowShown(infoWindow);
        }
    }

    public void hide(InfoWindow infoWindow) {
        hide(infoWindow, true);
    }

    /** Hides the window if it is the one shown; otherwise does nothing. */
    public void hide(InfoWindow infoWindow, boolean animated) {
        if (infoWindow == null || infoWindow != currentWindow) {
            return;
        }
        if (windowShowListener != null) {
            windowShowListener.onWindowHideStarted(infoWindow);
        }
        currentWindow = null;
        container.setVisibility(View.GONE);
        fragmentManager.beginTransaction().remove(infoWindow.getWindowFragment()).commitNowAllowingStateLoss();
        if (windowShowListener != null) {
            windowShowListener.onWindowHidden(infoWindow);
        }
    }

    /** The window shown now, or null. */
    public InfoWindow getCurrentWindow() {
        return currentWindow;
    }

    public void setWindowShowListener(WindowShowListener windowShowListener) {
        this.windowShowListener = windowShowListener;
    }

    /** Use this instead of GoogleMap.setOnMapClickListener: a map tap closes the open window, then calls this. */
    public void setOnMapClickListener(GoogleMap.OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    /** Kept for the API; the stand-in map has no fling, so the window always follows the camera. */
    public void setHideOnFling(boolean hideOnFling) {
        this.hideOnFling = hideOnFling;
    }

    public void setContainerSpec(ContainerSpecification containerSpec) {
        this.containerSpec = containerSpec;
        applyContainerSpec();
    }

    public ContainerSpecification getContainerSpec() {
        return containerSpec;
    }

    private void applyContainerSpec() {
        if (container != null && containerSpec != null) {
            container.setBackground(containerSpec.getBackground());
        }
    }

    /** Places the container's bottom edge offsetY above the window's map point, centred on x unless told otherwise. */
    private void updateWindowPosition() {
        if (currentWindow == null || map == null || container == null) {
            return;
        }
        LatLng position = currentWindow.getPosition();
        if (position == null) {
            return;
        }
        Point point = map.getProjection().toScreenLocation(position);
        InfoWindow.MarkerSpecification spec = currentWindow.getMarkerSpec();
        int offsetX = spec != null ? spec.getOffsetX() : 0;
        int offsetY = spec != null ? spec.getOffsetY() : 0;
        boolean centre = spec == null || spec.centerByX();
        container.setTranslationX(centre ? point.x - container.getWidth() / 2f : point.x + offsetX);
        container.setTranslationY(point.y - offsetY - container.getHeight());
    }

    public interface WindowShowListener {
        void onWindowShowStarted(InfoWindow infoWindow);

        void onWindowShown(InfoWindow infoWindow);

        void onWindowHideStarted(InfoWindow infoWindow);

        void onWindowHidden(InfoWindow infoWindow);
    }

    /** The look of the window container; for now only its background (null = none). */
    public static class ContainerSpecification {
        private final Drawable background;

        public ContainerSpecification(Drawable background) {
            this.background = background;
        }

        public Drawable getBackground() {
            return background;
        }
    }
}
