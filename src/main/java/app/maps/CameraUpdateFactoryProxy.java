/*
 * Client-side binder proxy that builds camera updates in the remote maps service. Each method
 * writes its arguments into a Parcel from obtainData in a fixed order, sends them under a
 * transaction code and wraps the returned binder as an IObjectWrapper via EnumNames.readBinder.
 * The codes and the argument order must match the remote interface named in the constructor.
 */
package app.maps;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dordafen.metro.EnumNames;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;
import q5.BaseProxy;
import q5.ParcelCodec;


public final class CameraUpdateFactoryProxy extends BaseProxy implements ICameraUpdateFactoryDelegate {

    public CameraUpdateFactoryProxy(IBinder remote) {
        // The descriptor names the remote interface that these transactions target.
        super(remote, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, latLngBounds);
        // fixed padding
        parcel.writeInt(50);
        // Code 10 takes the bounds and then the padding; code 11 below writes width and height
        // between the bounds and the padding.
        return EnumNames.readBinder(transactWithReply(10, parcel));
    }

    @Override
    public final IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, latLng);
        parcel.writeFloat(zoom);
        return EnumNames.readBinder(transactWithReply(9, parcel));
    }

    @Override
    public final IObjectWrapper scrollBy(float xPixel, float yPixel)
            throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeFloat(xPixel);
        parcel.writeFloat(yPixel);
        // Offsets are written x first, then y, both in pixels.
        return EnumNames.readBinder(transactWithReply(3, parcel));
    }

    @Override
    public final IObjectWrapper newLatLngBoundsWithSize(LatLngBounds latLngBounds, int width, int height, int padding)
            throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, latLngBounds);
        // Width and height give the map's size in pixels used to fit the bounds, and padding
        // follows them.
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(padding);
        return EnumNames.readBinder(transactWithReply(11, parcel));
    }
}
