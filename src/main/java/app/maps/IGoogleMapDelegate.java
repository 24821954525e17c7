package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

import j5.ObjectWrapper;

import q5.MarkerDelegate;

import w5.MarkerOptions;

/**
 * Binder interface to the remote map. Every call can throw RemoteException if the remote side is
 * gone.
 */
public interface IGoogleMapDelegate extends IInterface {

    /**
     * Camera update arguments are the wrapped objects returned by ICameraUpdateFactoryDelegate.
     */
    void moveCamera(ObjectWrapper cameraUpdate)
            throws RemoteException;

    void animateCamera(ObjectWrapper cameraUpdate)
            throws RemoteException;

    /**
     * The callback receives transaction 1 or 2 when the animation ends; see
     * CancelableCallbackStub.
     */
    void animateCameraWithCallback(ObjectWrapper cameraUpdate, CancelableCallback callback)
            throws RemoteException;

    void moveCameraWithCallback(ObjectWrapper cameraUpdate, CancelableCallback callback)
            throws RemoteException;

    void setMapType(int mapType)
            throws RemoteException;

    CameraPosition getCameraPosition()
            throws RemoteException;

    void resetMinMaxZoomPreference()
            throws RemoteException;

    /**
     * Returns a delegate for the new marker; wrap it before use.
     */
    MarkerDelegate addMarker(MarkerOptions markerOptions)
            throws RemoteException;

    void clear()
            throws RemoteException;

    void setPadding(int first, int second)
            throws RemoteException;

    /**
     * Settings and projection come back as further binder delegates, not as plain values.
     */
    IUiSettingsDelegate getUiSettings()
            throws RemoteException;

    IProjectionDelegate getProjection()
            throws RemoteException;

    void setOnCameraIdleListener(OnCameraIdleListener listener)
            throws RemoteException;

    void setOnMapLoadedCallback(OnMapLoadedCallback callback)
            throws RemoteException;

    void setOnCameraMoveListener(OnCameraMoveListener listener)
            throws RemoteException;

    void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener)
            throws RemoteException;

    void setOnMapClickListener(OnMapClickListener listener)
            throws RemoteException;

    void setOnMarkerClickListener(OnMarkerClickListener listener)
            throws RemoteException;
}
