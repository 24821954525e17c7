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
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) {
        // Only transaction code 1 is handled; any other code returns false.
        if (i != 1) {
            return false;
        }
        LatLng latLng = (LatLng) ParcelCodec.readParcelable(parcel, LatLng.CREATOR);
        // The LatLng is read first so the parcel is fully consumed before the check and before the
        // listener runs.
        ParcelCodec.enforceNoDataAvail(parcel);
        ((MapClickListenerWrapper) this).listener.onMapClick(latLng);
        parcel2.writeNoException();
        return true;
    }
}
