package app.maps;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import q5.BaseProxy;
import q5.ParcelCodec;


public final class UiSettingsProxy extends BaseProxy implements IUiSettingsDelegate {

    public UiSettingsProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void hideIndoorPicker() throws RemoteException {
        Parcel parcel = obtainData();
        int i = ParcelCodec.flags;
        // hideIndoorPicker sends false as the int 0 on transaction code 16, the indoor level picker.
        parcel.writeInt(0);
        transactVoid(16, parcel);
    }

    @Override
    public final void setCompassEnabled(boolean z) throws RemoteException {
        Parcel parcel = obtainData();
        int i = ParcelCodec.flags;
        // The boolean travels as the int 1 or 0 on transaction code 2, the compass.
        parcel.writeInt(z ? 1 : 0);
        transactVoid(2, parcel);
    }
}
