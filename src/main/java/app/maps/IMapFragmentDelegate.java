/*
 * Binder interface to the remote map fragment. It has lifecycle calls that keep the fragment in
 * step with its host, and view creation, which returns the remote view wrapped as an
 * IObjectWrapper. getMapAsync delivers the map later to an OnMapReadyCallback.
 */
package app.maps;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.maps.IGoogleMapDelegate.OnMapReadyCallback;

import com.google.android.gms.maps.GoogleMapOptions;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface mirroring the host fragment's lifecycle. Calls are forwarded in the order the host
 * receives them.
 */
public interface IMapFragmentDelegate extends IInterface {

    void onCreate(Bundle createBundle)
            throws RemoteException;

    /**
     * The inflater and container go across wrapped; the returned wrapper holds the view to attach.
     */
    IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle savedInstanceState) throws RemoteException;

    void onResume()
            throws RemoteException;

    public void onStart() throws RemoteException;
    public void onSaveInstanceState(Bundle outState) throws RemoteException;
    public void onStop() throws RemoteException;

    public void onDestroyView() throws RemoteException;
    public void onLowMemory() throws RemoteException;

    public void onPause() throws RemoteException;
    public void onDestroy() throws RemoteException;

    /**
     * The map arrives later through the callback's binder call, handled by OnMapReadyCallbackStub,
     * not as a return value.
     */
    public void getMapAsync(OnMapReadyCallback callback) throws RemoteException;

    public void onInflate(IObjectWrapper activity,
                          GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;
}
