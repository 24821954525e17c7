package app.maps;

import app.maps.IGoogleMapDelegate.OnMapClickListener;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import q5.BaseStub;
import q5.ParcelCodec;

import u5.MapClickListenerWrapper;


public abstract class OnMapClickListenerStub extends BaseStub implements OnMapClickListener {

    public OnMapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        // Only transaction code 1 is handled; any other code returns false.
        if (code != 1) {
            return false;
        }
        LatLng latLng = ParcelCodec.readParcelable(data, LatLng.CREATOR);
        // The LatLng is read first so the data is fully consumed before the check and before the
        // listener runs.
        ParcelCodec.enforceNoDataAvail(data);
        ((MapClickListenerWrapper) this).listener.onMapClick(latLng);
        reply.writeNoException();
        return true;
    }
}
