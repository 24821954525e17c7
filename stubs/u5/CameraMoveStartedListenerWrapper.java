// Stand-in (stubs/) for an internal wrapper class of the Google Maps SDK (not served) that the library copy app.maps names.
package u5;

import app.maps.OnCameraMoveStartedListenerStub;

/** The binder side of a camera-move-started listener passed to the renderer (a Maps SDK internal class, missing from the copy in app/maps). */
public final class CameraMoveStartedListenerWrapper extends OnCameraMoveStartedListenerStub {
    public final Object listener;

    public CameraMoveStartedListenerWrapper(Object listener) {
        this.listener = listener;
    }
}
