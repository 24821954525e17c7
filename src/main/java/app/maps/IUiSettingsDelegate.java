/*
 * Binder interface for switching map UI controls, the indoor level picker and the compass;
 * UiSettingsProxy implements it.
 */
package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

public interface IUiSettingsDelegate extends IInterface {

    void hideIndoorPicker()
            throws RemoteException;

    void setCompassEnabled(
            boolean isEnabled)
            throws RemoteException;
}
