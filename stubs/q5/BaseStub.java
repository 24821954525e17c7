// Stand-in (stubs/) for an internal type of the Google Maps SDK (not served) that the library copy app.maps names.
package q5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder stubs in app/maps (the Maps SDK's internal stub base, missing from the copy): checks the
 * interface token of each call and hands it to dispatchTransaction.
 */
public abstract class BaseStub extends Binder implements IInterface {

    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return dispatchTransaction(code, data, reply);
    }

    /** Handles one call; false for an unknown code. */
    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException;
}
