/*
 * Receives the ready map from the remote side on code 1. The stub turns its binder into an
 * IGoogleMapDelegate, wraps it in a GoogleMap and hands it to the app callback held by
 * MapReadyCallbackWrapper.
 */
package app.maps;

import app.maps.IGoogleMapDelegate.OnMapReadyCallback;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;


import com.google.android.gms.maps.GoogleMap;
import q5.BaseStub;
import q5.ParcelCodec;

import u5.MapReadyCallbackWrapper;

public abstract class OnMapReadyCallbackStub extends BaseStub implements OnMapReadyCallback {

    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        IBinder binder = data.readStrongBinder();
        // Stays null when the parcel carries a null binder, so the callback then gets a GoogleMap
        // built around null.
        IGoogleMapDelegate googleMapImpl = null;
        if (binder != null) {
            // use the local object when in-process, otherwise a binder proxy
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            if (local instanceof IGoogleMapDelegate) {
                googleMapImpl = (IGoogleMapDelegate) local;
            } else {
                googleMapImpl = new GoogleMapProxy(binder);
            }
        }
        // The binder is the parcel's only content, so the check follows reading it.
        ParcelCodec.enforceNoDataAvail(data);
        ((MapReadyCallbackWrapper) this).callback.onMapReady(new GoogleMap(googleMapImpl));
        // The reply is written only after onMapReady returns, so a synchronous remote caller waits
        // for the callback to finish.
        reply.writeNoException();
        return true;
    }
}
