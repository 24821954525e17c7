// Stand-in (stubs/) for an internal type of the Google Maps SDK (not served) that the library copy app.maps names.
package q5;

import android.os.IInterface;

/** A marker on the remote map (the Maps SDK's internal marker delegate, missing from the copy in app/maps). */
public interface MarkerDelegate extends IInterface {
}
