package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import j5.ObjectWrapper;

public interface IProjectionDelegate extends IInterface {

    /**
     * Returns the screen point as a wrapped object.
     */
    ObjectWrapper toScreenLocation(LatLng latLng)
            throws RemoteException;
}
