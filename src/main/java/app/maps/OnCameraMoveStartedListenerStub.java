/*
 * Receives the remote camera-move-started event on code 1 and acknowledges it. It reads the
 * event's int, checks the parcel holds nothing more and that the wrapper holds a listener, then
 * writes an empty reply. The listener itself is not called.
 */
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
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        // The int argument is read only to consume it, so the data is fully read before
        // enforceNoDataAvail.
        data.readInt();
        ParcelCodec.enforceNoDataAvail(data);
        // A null listener throws NullPointerException here, before any reply is written.
        Objects.requireNonNull(((CameraMoveStartedListenerWrapper) this).listener);
        reply.writeNoException();
        return true;
    }
}
