// Stand-in (stubs/) for an internal wrapper class of the Google Maps SDK (not served) that the library copy app.maps names.
package u5;

import app.maps.CancelableCallbackStub;

/** The binder side of a GoogleMap.CancelableCallback passed to the renderer (a Maps SDK internal class, missing from the copy in app/maps). */
public final class CancelableCallbackWrapper extends CancelableCallbackStub {
    public final com.google.android.gms.maps.GoogleMap.CancelableCallback callback;

    public CancelableCallbackWrapper(com.google.android.gms.maps.GoogleMap.CancelableCallback callback) {
        this.callback = callback;
    }
}
