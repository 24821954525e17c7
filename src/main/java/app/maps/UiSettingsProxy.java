package app.maps;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import q5.BaseProxy;


public final class UiSettingsProxy extends BaseProxy implements IUiSettingsDelegate {

    public UiSettingsProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void hideIndoorPicker() throws RemoteException {
        Parcel parcel = obtainData();
        // hideIndoorPicker sends false as the int 0 on transaction code 16, the indoor level picker.
        parcel.writeInt(0);
        transactVoid(16, parcel);
    }

    @Override
    public final void setCompassEnabled(boolean enabled) throws RemoteException {
        Parcel parcel = obtainData();
        // The boolean travels as the int 1 or 0 on transaction code 2, the compass.
        parcel.writeInt(enabled ? 1 : 0);
        transactVoid(2, parcel);
    }
}
