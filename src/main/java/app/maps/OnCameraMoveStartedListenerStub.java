package app.maps;

import app.maps.IGoogleMapDelegate.OnCameraMoveStartedListener;
import android.os.Parcel;

import java.util.Objects;
import q5.BaseStub;
import q5.ParcelCodec;

import u5.CameraMoveStartedListenerWrapper;


public abstract class OnCameraMoveStartedListenerStub extends BaseStub implements OnCameraMoveStartedListener {

    public OnCameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) {
        // Only transaction code 1 is handled; any other code returns false.
        if (i != 1) {
            return false;
        }
        // The int argument is read only to consume it, so the parcel is fully read before
        // enforceNoDataAvail.
        parcel.readInt();
        ParcelCodec.enforceNoDataAvail(parcel);
        Objects.requireNonNull(((CameraMoveStartedListenerWrapper) this).listener);
        parcel2.writeNoException();
        return true;
    }
}
