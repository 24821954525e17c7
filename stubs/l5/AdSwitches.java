// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: the SDK's built-in switches. Background loading is off, so AdLoader loads on the calling thread.
package l5;

import java.util.function.Supplier;

public final class AdSwitches {
    public static final Supplier<Boolean> backgroundLoad = () -> Boolean.FALSE;
}
