package q5;

import android.os.IInterface;

/** The renderer's bitmap-descriptor factory delegate (a Maps SDK internal interface, missing from the copy in app/maps; only its binder is used). */
public interface MapOptionsDelegate extends IInterface {
}
