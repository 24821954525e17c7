// Stand-in (stubs/) for an internal wrapper class of the Google Maps SDK (not served) that the library copy app.maps names.
package u5;

import app.maps.OnMapClickListenerStub;

/** The binder side of a GoogleMap.OnMapClickListener passed to the renderer (a Maps SDK internal class, missing from the copy in app/maps). */
public final class MapClickListenerWrapper extends OnMapClickListenerStub {
    public final com.google.android.gms.maps.GoogleMap.OnMapClickListener listener;

    public MapClickListenerWrapper(com.google.android.gms.maps.GoogleMap.OnMapClickListener listener) {
        this.listener = listener;
    }
}
