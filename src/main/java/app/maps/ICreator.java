package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import q5.BitmapDescriptorFactoryDelegate;

/**
 * Binder factory for the map fragment delegate and the camera update factory.
 */
public interface ICreator extends IInterface {

    void initV2(IObjectWrapper resources, int versionCode)
            throws RemoteException;

    void init(IObjectWrapper resources) throws RemoteException;

    IMapFragmentDelegate createMapFragmentDelegate(IObjectWrapper activity)
            throws RemoteException;

    ICameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate()
            throws RemoteException;

    /**
     * Returns the renderer type reported by the remote side.
     */
    int getRendererType() throws RemoteException;

    BitmapDescriptorFactoryDelegate getBitmapDescriptorFactoryDelegate()
            throws RemoteException;
}
