/*
 * Implements IGoogleMapDelegate as a binder proxy in which every method, from camera moves and
 * markers to settings and listeners, throws a new DeadObjectException from gone() instead of doing
 * anything. The constructor passes the binder and a descriptor string to BaseProxy, and no method
 * here uses them. DeadObjectException is a RemoteException, so it fits each method's throws
 * clause, and callers see every call fail.
 */
package app.maps;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import q5.BaseProxy;
import q5.MarkerDelegate;

/**
 * Proxy of a map delegate in another process (missing from the copy). The map renderer runs only inside the
 * Play-services host, which is not here (the Maps stand-in in stubs/ keeps its map in-process), so every call
 * reports the remote side as gone.
 */
public final class GoogleMapProxy extends BaseProxy implements IGoogleMapDelegate {

    /**
     * The descriptor is the interface name of the remote map delegate and is passed on unchanged
     * together with the binder.
     */
    public GoogleMapProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    /**
     * A new exception is built for each call, so each stack trace shows the method that threw.
     * DeadObjectException is what Android raises for a binder whose process has died, so callers'
     * dead-binder handling applies.
     */
    private static RemoteException gone() {
        return new DeadObjectException("no Play-services map renderer in this process");
    }

    @Override public void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException { throw gone(); }
    @Override public void animateCamera(IObjectWrapper cameraUpdate) throws RemoteException { throw gone(); }
    @Override public void animateCameraWithCallback(IObjectWrapper cameraUpdate, CancelableCallback callback) throws RemoteException { throw gone(); }
    @Override public void moveCameraWithCallback(IObjectWrapper cameraUpdate, CancelableCallback callback) throws RemoteException { throw gone(); }
    @Override public void setMapType(int mapType) throws RemoteException { throw gone(); }
    /**
     * The getters, such as getCameraPosition, addMarker, getUiSettings and getProjection, never
     * return a value and throw just as the void methods do.
     */
    @Override public CameraPosition getCameraPosition() throws RemoteException { throw gone(); }
    @Override public void resetMinMaxZoomPreference() throws RemoteException { throw gone(); }
    @Override public MarkerDelegate addMarker(MarkerOptions markerOptions) throws RemoteException { throw gone(); }
    @Override public void clear() throws RemoteException { throw gone(); }
    @Override public void setPadding(int first, int second) throws RemoteException { throw gone(); }
    @Override public IUiSettingsDelegate getUiSettings() throws RemoteException { throw gone(); }
    @Override public IProjectionDelegate getProjection() throws RemoteException { throw gone(); }
    @Override public void setOnCameraIdleListener(OnCameraIdleListener listener) throws RemoteException { throw gone(); }
    @Override public void setOnMapLoadedCallback(OnMapLoadedCallback callback) throws RemoteException { throw gone(); }
    @Override public void setOnCameraMoveListener(OnCameraMoveListener listener) throws RemoteException { throw gone(); }
    @Override public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) throws RemoteException { throw gone(); }
    @Override public void setOnMapClickListener(OnMapClickListener listener) throws RemoteException { throw gone(); }
    @Override public void setOnMarkerClickListener(OnMarkerClickListener listener) throws RemoteException { throw gone(); }
}
