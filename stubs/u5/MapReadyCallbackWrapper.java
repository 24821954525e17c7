// Stand-in (stubs/) for an internal wrapper class of the Google Maps SDK (not served) that the library copy app.maps names.
package u5;

import app.maps.OnMapReadyCallbackStub;

/** The binder side of an OnMapReadyCallback passed to the renderer (a Maps SDK internal class, missing from the copy in app/maps). */
public final class MapReadyCallbackWrapper extends OnMapReadyCallbackStub {
    public final com.google.android.gms.maps.OnMapReadyCallback callback;

    public MapReadyCallbackWrapper(com.google.android.gms.maps.OnMapReadyCallback callback) {
        this.callback = callback;
    }
}
