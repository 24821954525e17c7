package q5;

import android.os.IInterface;

/** A marker on the remote map (the Maps SDK's internal marker delegate, missing from the copy in app/maps). */
public interface MarkerDelegate extends IInterface {
}
