/*
 * Binder interface for creating camera updates remotely. Each method returns its update as an
 * opaque IObjectWrapper, the form that IGoogleMapDelegate's move and animate calls accept.
 * CameraUpdateFactoryProxy implements it over a binder.
 */
package app.maps;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ICameraUpdateFactoryDelegate extends IInterface {

    IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds)
            throws RemoteException;

    IObjectWrapper newLatLngZoom(LatLng latLng, float zoom)
            throws RemoteException;

    /**
     * Both offsets are in screen pixels.
     */
    IObjectWrapper scrollBy(float xPixel, float yPixel)
            throws RemoteException;

    /**
     * Width and height are the map's size in pixels; the bounds are fitted inside that area less
     * the padding.
     */
    IObjectWrapper newLatLngBoundsWithSize(LatLngBounds latLngBounds, int width, int
            height, int padding)
            throws RemoteException;
}
