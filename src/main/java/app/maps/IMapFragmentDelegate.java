package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import q5.MapOptionsDelegate;

/**
 * Binder factory for the map view delegate and the camera update factory.
 */
public interface IMapFragmentDelegate extends IInterface {

    void initialize(IObjectWrapper activity, int cloneChanges)
            throws RemoteException;

    void onInflate(IObjectWrapper motionEvent) throws RemoteException;

    IMapViewDelegate createMapViewDelegate(IObjectWrapper statusBarNotification)
            throws RemoteException;

    ICameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate()
            throws RemoteException;

    /**
     * Returns the API version reported by the remote side.
     */
    int getApiVersion() throws RemoteException;

    MapOptionsDelegate getMapOptionsDelegate()
            throws RemoteException;
}
