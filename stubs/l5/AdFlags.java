// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: the SDK's feature flags. No flag store is read from a server here, so initialize has nothing to load.
package l5;

import android.content.Context;

public final class AdFlags {
    public static final AdFlag backgroundLoading = new AdFlag();

    public static void initialize(Context context) {
    }
}
