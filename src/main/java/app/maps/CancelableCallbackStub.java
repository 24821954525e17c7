/*
 * Receives the remote side's report that a camera animation ended and updates the map fragment's
 * animation flags. Code 1 first scrolls the map vertically by twice the callback's offset when an
 * item is selected; code 2 only updates the flags. Any other code is left unhandled. The stub must
 * be a CancelableCallbackWrapper holding a ScrollCallback, or the casts throw.
 */
package app.maps;

import app.maps.IGoogleMapDelegate.CancelableCallback;
import android.os.Parcel;

import com.dordafen.metro.AppState;
import com.dordafen.metro.MetroMapFragment;
import com.dordafen.metro.MetroMapFragment.ScrollCallback;

import java.util.Objects;

import com.google.android.gms.maps.CameraUpdateFactory;


import com.google.android.gms.maps.CameraUpdate;
import q5.BaseStub;

import u5.CancelableCallbackWrapper;

public abstract class CancelableCallbackStub extends BaseStub implements CancelableCallback {

    public CancelableCallbackStub() {
        super("com.google.android.gms.maps.internal.ICancelableCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            MetroMapFragment fragment = ((ScrollCallback) ((CancelableCallbackWrapper) this).callback).fragment;
            fragment.animating = false;
            fragment.animationFinished = true;
        } else {
            ScrollCallback callback = (ScrollCallback) ((CancelableCallbackWrapper) this).callback;
            Objects.requireNonNull(callback);
            // after the animation, shift the map by the callback's offset when something is selected
            if (AppState.selectedIndex >= 0) {
                // Example: an offset of 40 gives scrollBy(0, -80), moving the camera 80 pixels in
                // the negative y direction.
                CameraUpdate update = CameraUpdateFactory.scrollBy(0.0F, -callback.offset * 2);
                callback.fragment.googleMapRef.moveCamera(update);
            }
            // Both branches end in the same state, animating false and animationFinished true, so
            // the fragment cannot tell a finish from a cancel by its flags.
            MetroMapFragment fragment = callback.fragment;
            fragment.animating = false;
            fragment.animationFinished = true;
        }
        // The reply carries only the no-exception marker; neither call returns a value.
        reply.writeNoException();
        return true;
    }
}
