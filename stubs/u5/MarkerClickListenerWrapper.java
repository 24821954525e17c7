// Stand-in (stubs/) for an internal wrapper class of the Google Maps SDK (not served) that the library copy app.maps names.
package u5;

import app.maps.OnMarkerClickListenerStub;

/** The binder side of a GoogleMap.OnMarkerClickListener passed to the renderer (a Maps SDK internal class, missing from the copy in app/maps). */
public final class MarkerClickListenerWrapper extends OnMarkerClickListenerStub {
    public final com.google.android.gms.maps.GoogleMap.OnMarkerClickListener listener;

    public MarkerClickListenerWrapper(com.google.android.gms.maps.GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }
}
