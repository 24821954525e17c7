/*
 * Binder interface that converts a LatLng into a screen point, returned wrapped in an
 * IObjectWrapper; ProjectionProxy implements it.
 */
package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IProjectionDelegate extends IInterface {

    IObjectWrapper toScreenLocation(LatLng latLng)
            throws RemoteException;
}
