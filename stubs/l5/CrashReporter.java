// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: the SDK's crash reporter; here it logs the exception under its tag.
package l5;

import android.content.Context;
import android.util.Log;

public final class CrashReporter {
    public static CrashReporter forContext(Context context) {
        return new CrashReporter();
    }

    public void report(Throwable error, String tag) {
        Log.e("Ads", tag, error);
    }
}
