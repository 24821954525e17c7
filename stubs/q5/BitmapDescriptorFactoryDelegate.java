// Stand-in (stubs/) for an internal type of the Google Maps SDK (not served) that the library copy app.maps names.
package q5;

import android.os.IInterface;

/** The renderer's bitmap-descriptor factory delegate (a Maps SDK internal interface, missing from the copy in app/maps; only its binder is used). */
public interface BitmapDescriptorFactoryDelegate extends IInterface {
}
