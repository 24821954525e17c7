/*
 * Forwards a remote marker click on code 1 to the app listener held by MarkerClickListenerWrapper.
 * It wraps the incoming binder as a MarkerDelegate inside a Marker and then replies that the click
 * was handled.
 */
package app.maps;

import app.maps.IGoogleMapDelegate.OnMarkerClickListener;
import android.os.Parcel;



import com.google.android.gms.maps.model.Marker;
import q5.BaseStub;
import q5.MarkerDelegate;
import q5.MarkerDelegateStub;
import q5.ParcelCodec;

import u5.MarkerClickListenerWrapper;

public abstract class OnMarkerClickListenerStub extends BaseStub implements OnMarkerClickListener {

    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        MarkerDelegate marker = MarkerDelegateStub.asInterface(data.readStrongBinder());
        ParcelCodec.enforceNoDataAvail(data);
        ((MarkerClickListenerWrapper) this).listener.onMarkerClick(new Marker(marker));
        // The order is fixed: first the no-exception marker, then the int result that the remote
        // side reads.
        reply.writeNoException();
        // the click is always reported as consumed
        reply.writeInt(1);
        return true;
    }
}
