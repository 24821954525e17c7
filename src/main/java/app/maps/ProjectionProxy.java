/*
 * Client-side binder proxy for the remote projection. toScreenLocation writes the LatLng into a
 * Parcel, sends it as transaction 2 and wraps the returned binder as an IObjectWrapper.
 */
package app.maps;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dordafen.metro.EnumNames;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.dynamic.IObjectWrapper;
import q5.BaseProxy;
import q5.ParcelCodec;


public final class ProjectionProxy extends BaseProxy implements IProjectionDelegate {

    public ProjectionProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, latLng);
        // The screen point comes back wrapped rather than as coordinates, so callers must unwrap
        // it.
        return EnumNames.readBinder(transactWithReply(2, parcel));
    }
}
