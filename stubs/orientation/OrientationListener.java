// Replacement for the compass helper's listener (the app's y2/z2 library, not identified): receives the heading.
package orientation;

public interface OrientationListener {
    /** Degrees clockwise from magnetic north (0..360) of the direction the back camera faces; on the main thread. */
    void onOrientationChanged(Double azimuth);
}
