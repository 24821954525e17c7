/*
 * Binder interface to the remote map object. It covers camera moves and animations, the map type,
 * markers, padding, UI settings, the projection and the registration of event listeners. Camera
 * updates arrive as IObjectWrapper values from ICameraUpdateFactoryDelegate. Listener and callback
 * arguments use the binder interfaces nested here, so the remote side can call back into this
 * process.
 */
package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

import com.google.android.gms.dynamic.IObjectWrapper;

import q5.MarkerDelegate;

import com.google.android.gms.maps.model.MarkerOptions;

public interface IGoogleMapDelegate extends IInterface {

    void moveCamera(IObjectWrapper cameraUpdate)
            throws RemoteException;

    void animateCamera(IObjectWrapper cameraUpdate)
            throws RemoteException;

    /**
     * The callback hears both outcomes of the animation; CancelableCallbackStub handles its codes
     * 1 and 2.
     */
    void animateCameraWithCallback(IObjectWrapper cameraUpdate, CancelableCallback callback)
            throws RemoteException;

    void moveCameraWithCallback(IObjectWrapper cameraUpdate, CancelableCallback callback)
            throws RemoteException;

    void setMapType(int mapType)
            throws RemoteException;

    CameraPosition getCameraPosition()
            throws RemoteException;

    void resetMinMaxZoomPreference()
            throws RemoteException;

    /**
     * The marker comes back as a binder-backed delegate rather than a Marker object.
     */
    MarkerDelegate addMarker(MarkerOptions markerOptions)
            throws RemoteException;

    void clear()
            throws RemoteException;

    void setPadding(int first, int second)
            throws RemoteException;

    /**
     * Both this and getProjection return further binder interfaces, implemented on this side by
     * UiSettingsProxy and ProjectionProxy.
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

    // The binder interfaces of the delegate's callbacks (missing from the copy). The stubs in
    // this package implement them; the calls themselves go through BaseStub.dispatchTransaction.

    interface CancelableCallback extends IInterface {
    }

    /**
     * Receives the map itself: OnMapReadyCallbackStub turns the incoming binder into an
     * IGoogleMapDelegate inside a GoogleMap.
     */
    interface OnMapReadyCallback extends IInterface {
    }

    interface OnMapClickListener extends IInterface {
    }

    /**
     * Its reply carries an int after the no-exception marker, which OnMarkerClickListenerStub
     * always sets to 1.
     */
    interface OnMarkerClickListener extends IInterface {
    }

    /**
     * Its one call carries a single int, which OnCameraMoveStartedListenerStub reads and discards.
     */
    interface OnCameraMoveStartedListener extends IInterface {
    }

    interface OnCameraMoveListener extends IInterface {
    }

    interface OnCameraIdleListener extends IInterface {
    }

    interface OnMapLoadedCallback extends IInterface {
    }
}
