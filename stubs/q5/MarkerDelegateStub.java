// Stand-in (stubs/) for an internal type of the Google Maps SDK (not served) that the library copy app.maps names.
package q5;

import android.os.IBinder;
import android.os.IInterface;

/** Turns a marker binder into a MarkerDelegate (the Maps SDK's internal stub, missing from the copy in app/maps). */
public final class MarkerDelegateStub {
    private MarkerDelegateStub() {
    }

    /** The in-process marker delegate, or one for the remote binder; null for null. */
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        return local instanceof MarkerDelegate ? (MarkerDelegate) local : () -> binder;
    }
}
